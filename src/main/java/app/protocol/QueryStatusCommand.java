/*
 * Defines a packet with code 26, named by this class's simple name, that carries the given command
 * data.
 */
package app.protocol;

import command.CommandData;

import voice.BasePacket;

public final class QueryStatusCommand extends BasePacket {
    public QueryStatusCommand(CommandData data) {
        super(26, QueryStatusCommand.class.getSimpleName(), data);
    }
}
