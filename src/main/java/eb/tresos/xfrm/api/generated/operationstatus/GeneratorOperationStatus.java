/*
 * Holds the fixed text of one generator status; the constructor is private, so instances come only
 * from factory methods such as INCOMPATIBLE_XFRM_VERSION.
 */
package eb.tresos.xfrm.api.generated.operationstatus;

/**
 * A status of a generator operation, reported through the message of the generator context.
 */
public final class GeneratorOperationStatus
{
    private final String m_text;

    private GeneratorOperationStatus(final String text)
    {
        m_text = text;
    }

    /**
     * The current version fills the first slot and the required the second, so swapped arguments
     * swap them in the text; a null argument prints as null.
     */
    public static GeneratorOperationStatus INCOMPATIBLE_XFRM_VERSION(final String current, final String required)
    {
        return new GeneratorOperationStatus(String.format(
                "ERROR: The installed Xfrm version %s is incompatible with the required Xfrm version %s.", current, required));
    }

    @Override
    public String toString()
    {
        return m_text;
    }
}
