package com.baidu.mobads.remote;

/**
 * What an ad does when it is tapped, by the "act" value of its JSON.
 */
public enum Act {
    LP(1), DL(2), MAIL(4), SMS(8), PHONE(16);

    private final int value;

    Act(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Unknown values open the landing page.
     */
    public static Act parse(int value) {
        for (Act act : values()) {
            if (act.value == value) {
                return act;
            }
        }
        // The values are single bits, but only an exact match counts, so a combined value such as
        // 3 also returns LP.
        return LP;
    }
}
