package mobi.teldebex.gamelib;

/**
 * Constants of the library.
 */
public final class ConstsLib {
    /**
     * [0] lower-case letters, [1] their upper-case twins at the same index (Latin, then Cyrillic).
     */
    public static final String[] STR_ALPHABETES_2UPPER_CASE = {
            "abcdefghijklmnopqrstuvwxyzабвгдеёжзийклмнопрстуфхцчшщъыьэюя",
            "ABCDEFGHIJKLMNOPQRSTUVWXYZАБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ"
    };
}
