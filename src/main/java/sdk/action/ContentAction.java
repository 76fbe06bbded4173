// What opening a content item does; the server sends it as a number.
package sdk.action;

public enum ContentAction
{
    NONE(0),
    GOOGLE_PLAY_APPLICATION(1),
    EXTERNAL_BROWSER_URL(2),
    WEBSITE_URL(3),
    WEB_GAME_URL(4),
    PROMOTED_PLAY_APPLICATION(5),
    HTML(6),
    ROVIO_ITEM(7);

    private final int value;

    ContentAction(int value)
    {
        this.value = value;
    }

    public static ContentAction fromValue(int value)
    {
        for (ContentAction action : values())
        {
            if (action.value == value)
            {
                return action;
            }
        }
        throw new IllegalArgumentException("Unknown content action: " + value);
    }
}
