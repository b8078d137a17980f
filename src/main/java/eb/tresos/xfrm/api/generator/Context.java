/*
 * Each Context owns one Message, created with it and never replaced.
 */
package eb.tresos.xfrm.api.generator;

/**
 * The generator context, created by the caller and handed to the transformers.
 */
public final class Context
{
    public final Message message = new Message();
}
