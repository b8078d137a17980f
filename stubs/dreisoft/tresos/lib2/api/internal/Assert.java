// Stand-in for the host tool's class, which the host provides at run time; left out of the jar.
package dreisoft.tresos.lib2.api.internal;

public final class Assert
{
    private Assert()
    {
    }

    public static void assertNotNull(final String name, final Object value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Argument '" + name + "' must not be null.");
        }
    }

    public static void assertNotEmpty(final String name, final String value)
    {
        assertNotNull(name, value);
        if (value.isEmpty())
        {
            throw new IllegalArgumentException("Argument '" + name + "' must not be empty.");
        }
    }
}
