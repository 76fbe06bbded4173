// Kind of HTML content an item's extras name ("html_type").
package sdk.action;

public enum HtmlType
{
    NONE(0);

    private final int value;

    HtmlType(int value)
    {
        this.value = value;
    }

    public static int toValue(HtmlType type)
    {
        return type.value;
    }

    /**
     * Unlike ContentAction.fromValue, an unknown value falls back to NONE instead of throwing.
     */
    public static HtmlType fromValue(int value)
    {
        for (HtmlType type : values())
        {
            if (type.value == value)
            {
                return type;
            }
        }
        return NONE;
    }
}
