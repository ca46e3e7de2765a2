package com.obsarex.im.chat.utils;

import java.util.Random;

public final class GameEmojiUtil {

    private static final Random RANDOM = new Random();

    private GameEmojiUtil() {
    }

    /** A rock-paper-scissors hand, 1 to 3. */
    public static int randomFingerGuess() {
        return 1 + RANDOM.nextInt(3);
    }

    /** A dice throw, 1 to 6. */
    public static int randomDice() {
        return 1 + RANDOM.nextInt(6);
    }
}
