package spider.solitaire.card.games.free.klondike.patience;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "solitaire.collection.klondike.card.games.free.game";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "collection";
    public static final int VERSION_CODE = 24110682;
    public static final String VERSION_NAME = "4.1.0-24110682";
}
