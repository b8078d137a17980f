package eb.tresos.xfrm.api.generator.input.entity;

/**
 * Base class of value objects.
 */
public abstract class CommonCache
{
}
