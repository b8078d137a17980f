/*
 * Lets code that catches a Throwable pass it on without declaring checked exceptions: unchecked
 * exceptions and errors keep their own type, and only checked ones are wrapped.
 */
package eb.tresos.xfrm.api.generator;

/**
 * Signals an exception that the generator did not expect.
 */
public class UnexpectedException extends RuntimeException
{
    public UnexpectedException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * Throws {@code e} itself when it is unchecked, else an UnexpectedException with {@code e} as its cause.
     */
    public static void rethrow(final Throwable e)
    {
        if (e instanceof RuntimeException)
        {
            throw (RuntimeException) e;
        }
        if (e instanceof Error)
        {
            throw (Error) e;
        }
        // Reached only for checked exceptions; an IOException, for example, becomes an
        // UnexpectedException whose getCause is that IOException.
        throw new UnexpectedException(e);
    }
}
