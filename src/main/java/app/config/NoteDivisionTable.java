/*
 * A fixed table of fourteen loop lengths, each pairing a label with its float value, doubling from
 * 1/64 up to 128.
 */
package app.config;

import d.e.j.k.loop.LoopSegment;

public class NoteDivisionTable {

    /**
     * Index 6 holds 1. Each step doubles the value, so index 5 is 1/2 and index 7 is 2.
     */
    public static final LoopSegment[] noteDivisions = new LoopSegment[]{
            new LoopSegment("1/64", 1/64F),
            new LoopSegment("1/32", 1/32F),
            new LoopSegment("1/16", 1/16F),
            new LoopSegment("1/8", 1/8F),
            new LoopSegment("1/4", 1/4F),
            new LoopSegment("1/2", 1/2F),
            new LoopSegment("1", 1F),
            new LoopSegment("2", 2F),
            new LoopSegment("4", 4F),
            new LoopSegment("8", 8F),
            new LoopSegment("16", 16F),
            new LoopSegment("32", 32F),
            new LoopSegment("64", 64F),
            new LoopSegment("128", 128F),
    };


}
