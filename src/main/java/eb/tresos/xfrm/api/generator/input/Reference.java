package eb.tresos.xfrm.api.generator.input;

import dreisoft.tresos.lib2.api.internal.Assert;

import eb.tresos.xfrm.api.generator.input.adapter.AbstractDataContext;

import java.util.Optional;

/**
 * A reference object that can be resolved after initialization a transformer component, e.g. in
 * {@link ITransformer#execute(Context, List)}. References cannot be resolved after construction as the target wrapper
 * object may not have been created yet. A reference to the context object is stored internally to identify a
 * {@link AbstractDataContext} object and resolve the object on request.
 * 
 * <i>This implementation is similar to {@link Optional} and is intended to be used in the same way.</i>
 * 
 * <b>Warning to model developers:<b/> Avoid storing the value object of a reference in your model as this will limit
 * the usage of this model element to states after {@link ITransformer#initialize(Context, eb.tresos.xfrm.api.generator.ITransformerFactory)}
 * and module level, e.g. {@link ITransformer#execute(Context, List)}. Use a function to
 * {@link Reference#get()} the indirect value object on model component level that is known to modify a nested element.
 */
public final class Reference<T>
{
    /**
     * The path is kept instead of the object, because the target may not have been built when this
     * reference is created.
     */
    private final Factory.Registry<T> m_registry;

    private final String m_referencePath;

    public Reference(final AbstractDataContext reference, final Factory.Registry<T> registry)
    {
        Assert.assertNotNull("reference", reference);
        Assert.assertNotNull("registry", registry);

        // The path is read once, here. The context object itself is not retained.
        m_referencePath = reference.getStructure().getPath();
        m_registry = registry;
    }

    /**
     * Returns {@code T} if this reference resolves. Returns {@link Optional#empty()} if the reference could not be resolved.
     * 
     * @return an optional of an object of type {@code T}
     */
    public Optional<T> get()
    {
        // The lookup runs on every call. It stays empty until the registry of T has built an
        // object at this path, and it reflects any later rebuild of that path.
        return Optional.ofNullable(m_registry.get(m_referencePath));
    }

    public String getReferencePath()
    {
        return m_referencePath;
    }

    @Override
    public String toString()
    {
        // This calls get, so the text shows the current resolution state, for example "->
        // Optional.empty" before the target exists.
        return String.format("Reference '%s' -> %s", getReferencePath(), get());
    }
}
