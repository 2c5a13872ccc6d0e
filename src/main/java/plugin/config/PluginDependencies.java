/*
 * Bundles the Android context, two messengers, the platform registry and a channel handler so they
 * travel as one object. Every field is final and stored exactly as passed, with no null checks.
 * The constructor's parameter order differs from the declaration order, and the field named
 * handler holds the BinaryMessenger while methodHandler holds the ChannelHandler.
 */
package plugin.config;

import android.content.Context;

import bridge.BridgeMessenger;

import app.bluetooth.ChannelHandler;

import messaging.BinaryMessenger;

import io.flutter.plugin.platform.o_2;

public final class PluginDependencies {
    public final Context context;
    public final o_2 registry;
    public final ChannelHandler methodHandler;
    public final BridgeMessenger messenger;
    public final BinaryMessenger handler;

    public PluginDependencies(Context context, BridgeMessenger messenger, BinaryMessenger handler, o_2 registry, ChannelHandler channelHandler) {
        this.context = context;
        this.messenger = messenger;
        this.handler = handler;
        this.registry = registry;
        this.methodHandler = channelHandler;
    }
}
