/*
 * Integer result codes shared as interface constants, so implementing classes can use them without
 * qualification; each name spells out its own value.
 */
package com.vivo.httpdns.task;

/**
 * 结果码常量
 */
public interface ResultCodes {
    /**
     * Single-digit codes: negatives -1 to -7 without -4, then 0 to 4 below.
     */
    public static final int CODE_NEG_1 = -1;
    public static final int CODE_NEG_2 = -2;
    public static final int CODE_NEG_3 = -3;
    public static final int CODE_NEG_5 = -5;
    public static final int CODE_NEG_6 = -6;
    public static final int CODE_NEG_7 = -7;

    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;

    /**
     * The remaining codes cluster by tens: 10 and 11 with -11 to -15, 20 with -21 and -22, 30 with
     * -31 to -33, and -41 to -46 with no positive partner.
     */
    public static final int CODE_TEN = 10;
    public static final int CODE_ELEVEN = 11;
    public static final int CODE_NEG_11 = -11;
    public static final int CODE_NEG_12 = -12;
    public static final int CODE_NEG_13 = -13;
    public static final int CODE_NEG_14 = -14;
    public static final int CODE_NEG_15 = -15;

    public static final int CODE_TWENTY = 20;
    public static final int CODE_NEG_21 = -21;
    public static final int CODE_NEG_22 = -22;

    public static final int CODE_THIRTY = 30;
    public static final int CODE_NEG_31 = -31;
    public static final int CODE_NEG_32 = -32;
    public static final int CODE_NEG_33 = -33;

    public static final int CODE_NEG_41 = -41;
    public static final int CODE_NEG_42 = -42;
    public static final int CODE_NEG_43 = -43;
    public static final int CODE_NEG_44 = -44;
    public static final int CODE_NEG_45 = -45;
    public static final int CODE_NEG_46 = -46;
}
