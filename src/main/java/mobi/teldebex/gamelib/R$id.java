package mobi.teldebex.gamelib;

/**
 * Id of a view resource of the library. It must match the packaged resources; change the two
 * together.
 */
public final class R$id {
    public static final int tvLanguage = 2131230903;
}
