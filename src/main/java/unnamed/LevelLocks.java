/*
 * Reads from ConfigStore which levels, and which modes of each level, are unlocked, into static
 * int arrays holding 1 for unlocked and 0 for locked. Nothing is written back here, and
 * selectedMode is only stored.
 */
package unnamed;

public final class LevelLocks {
    public static int levelCount = 3;
    public static int selectedMode = 0;
    public static int[] levelUnlocked = new int[levelCount];
    public static int modeCount = 3;
    public static int[][] modeUnlocked = new int[levelCount][modeCount];

    public static void setSelectedMode(int mode) {
        selectedMode = mode;
    }

    public static void loadLevelLocks() {
        for (int i = 0; i < levelCount; i++) {
            // getValue must return non-null, because trim runs before the checks below.
            String key = "level_lock" + i;
            String value = ConfigStore.getValue(key).trim();

            // Level 0 is always unlocked whatever is stored; any other level is unlocked only when
            // its trimmed value is exactly "1".
            if (i == 0) {
                levelUnlocked[i] = 1;

                continue;
            }

            if (value.equals("1")) {
                try {
                    levelUnlocked[i] = 1;
                } catch (Exception error) {
                }
            } else {
                levelUnlocked[i] = 0;
            }
        }

    }

    public static void loadModeLocks() {
        for (int i = 0; i < levelCount; i++) {
            for (int j = 0; j < modeCount; j++) {
                // Keys join both indices with no separator, so level 1 mode 2 reads "mode_lock12";
                // mode 0 of every level is always unlocked.
                String key = "mode_lock" + i + j;
                String value = ConfigStore.getValue(key).trim();

                if (j == 0) {
                    modeUnlocked[i][j] = 1;

                    continue;
                }

                if (value.equals("1")) {
                    try {
                        modeUnlocked[i][j] = 1;
                    } catch (Exception error) {
                    }
                } else {
                    modeUnlocked[i][j] = 0;
                }
            }
        }

    }
}
