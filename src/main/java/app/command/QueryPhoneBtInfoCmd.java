/*
 * BaseCommand with code 49. The no-argument form uses type 2 and attaches a MultiPayloadParam(2).
 */
package app.command;

import command.MultiPayloadParam;
import voice.BaseCommand;

public final class QueryPhoneBtInfoCmd extends BaseCommand {

    public QueryPhoneBtInfoCmd() {
        this(2);
        this.param = new MultiPayloadParam(2);
    }

    public QueryPhoneBtInfoCmd(int type) {
        super(49, "QueryPhoneBtInfoCmd", type);
    }
}
