package com.google.android.gms.common.api;

import com.lorvevel.liblogger.LorvevelLogger;

import link.LinkAddress;

/**
 * Base of two kinds of object: a response that carries its result in a, and (kind 4) a physical
 * bus, whose a is the logger and whose subclass does the bus work: k opens a link, a closes it,
 * j initialises, n writes, l and m start and stop checking that the peer is connectable. The base
 * has no bus, so its bus operations fail.
 */
public class s_2 {
    public Object a;

    public s_2() {
    }

    public s_2(int kind) {
        if (kind == 4) {
            this.a = LorvevelLogger.getInstance();
        }
    }

    public int k(LinkAddress link) {
        return -1;
    }

    public int a() {
        return -1;
    }

    public int j() {
        return -1;
    }

    public int n(byte[] data) {
        return -1;
    }

    public void l() {
    }

    public void m() {
    }
}
