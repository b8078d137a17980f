/*
 * Builds value objects from data contexts and records each one by its structure path, so that
 * references can be resolved later. Every creating method first looks up a child, module, module
 * Xfrm or alternative context. It then maps that context through the Registry for the requested
 * class, which builds the object by reflection and stores it under the context's path. A Factory
 * keeps one Registry per class in m_registryMap, so all objects of a class built by this factory
 * share one path map. A Reference stores only a path and queries that same Registry on get, so it
 * yields a value only once its target has been built through this factory.
 */
package eb.tresos.xfrm.api.generator.input;

import dreisoft.tresos.lib2.api.internal.Assert;
import dreisoft.tresos.tresosdb.api.model.IEntity;

import eb.tresos.xfrm.api.generator.Context;
import eb.tresos.xfrm.api.generator.UnexpectedException;
import eb.tresos.xfrm.api.generator.input.adapter.AbstractDataContext;
import eb.tresos.xfrm.api.generator.input.adapter.IScalars;
import eb.tresos.xfrm.api.generator.input.adapter.IStructure;
import eb.tresos.xfrm.api.generator.input.entity.CommonCache;
import eb.tresos.xfrm.api.generator.input.entity.DatabaseReference;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Factory to create value objects from HRS data contexts by using the context and entity cache.
 */
public final class Factory
{
    /**
     * Registry is an inner class, so each one belongs to its enclosing Factory and can pass that
     * Factory to constructors through Factory.this.
     */
    public final class Registry<T> implements Function<AbstractDataContext, T>
    {
        private final Class<T> m_class;
        /**
         * Keyed by structure path; an object built later for the same path replaces the earlier
         * one.
         */
        private final Map<String, T> m_pathMap = new TreeMap<>();

        public Registry(final Class<T> klass)
        {
            m_class = klass;
        }

        @SuppressWarnings("unchecked")
        public T get(final String path)
        {
            Assert.assertNotEmpty("path", path);

            // Returns null when nothing has been built for this path yet, which Reference.get
            // turns into an empty Optional.
            return m_pathMap.get(path);
        }

        @Override
        public T apply(final AbstractDataContext input)
        {
            // The path is read from the input before construction, so the result is stored under
            // the input's own path.
            final String path = input.getStructure().getPath();

            try
            {
                final T result = constructObject(input);

                m_pathMap.put(path, result);

                return result;
            }
            catch (final Exception e)
            {
                UnexpectedException.rethrow(e);
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        private T constructObject(final AbstractDataContext input) throws Exception
        {
            try
            {
                // The two-argument constructor is tried first so that value objects can use this
                // Factory to build their own children. Only if it is missing is the
                // single-argument constructor used, and if that is also missing its
                // NoSuchMethodException reaches the catch in apply.
                final Constructor<T> ctor = m_class.getConstructor(AbstractDataContext.class, Factory.class);

                return ctor.newInstance(input, Factory.this);
            }
            catch (final NoSuchMethodException e)
            {
                final Constructor<T> ctor = m_class.getConstructor(AbstractDataContext.class);

                return ctor.newInstance(input);
            }
        }
    }

    /**
     * Raw types let one map hold registries for different element types; getRegistry casts the
     * stored entry back to Registry<T>.
     */
    private final Map<Class, Registry> m_registryMap = new HashMap();

    private final Context m_context;

    public Factory(final Context context)
    {
        m_context = context;
    }

    /**
     * See {@link IStructure#getAlternative(String)}.
     */
    public <T extends CommonCache> Optional<T> getAlternative(final AbstractDataContext input, final String key, final Class<T> klass)
    {
        return newInstance(input.getStructure().getAlternative(key), klass);
    }

    public Context getContext()
    {
        return m_context;
    }

    public <T> List<T> newCollection(final AbstractDataContext input, final Class<T> klass, final String key)
    {
        // If the child named by key is absent, the result is an empty list; otherwise each child
        // of that child becomes one element, in the order getChildren streams them.
        return input.getStructure()
                .getChild(key)
                .map(AbstractDataContext::getStructure)
                .map(IStructure::getChildren)
                .orElse(Stream.empty())
                .map(getRegistry(klass))
                .collect(Collectors.toList());
    }

    /**
     * See {@link IStructure#getChild(String)}.
     */
    public <T extends IEntity> Optional<DatabaseReference<T>> newDatabaseReference(final AbstractDataContext input, final String key)
    {
        return input.getStructure()
                .getChild(key)
                .map(x -> new DatabaseReference<T>(x));
    }

    public <T> Optional<T> newInstance(final AbstractDataContext input, final Class<T> klass, final String key)
    {
        return newInstance(input.getStructure().getChild(key), klass);
    }

    /**
     * Can be used if the child object was retrieved manually via the optional.map(...) method.
     */
    public <T> Optional<T> newInstance(final Optional<AbstractDataContext> input, final Class<T> klass)
    {
        return input.map(getRegistry(klass));
    }

    /**
     * See {@link IStructure#getModule(String)}.
     */
    public <T> Optional<T> newModule(final AbstractDataContext input, final Class<T> klass, final String name)
    {
        return newInstance(input.getStructure().getModule(name), klass);
    }

    /**
     * See {@link IStructure#getModuleXfrm(String)}.
     */
    public <T> Optional<T> newModuleXfrm(final AbstractDataContext root, final Class<T> klass, final String name)
    {
        return newInstance(root.getStructure().getModuleXfrm(name), klass);
    }

    private <T> Reference<T> doCreateReference(final AbstractDataContext reference, final Class<T> klass)
    {
        return new Reference<>(reference, getRegistry(klass));
    }

    public <T> Optional<Reference<T>> newReference(final AbstractDataContext input, final Class<T> klass, final String key)
    {
        return newReference(input.getStructure().getChild(key), klass);
    }

    /**
     * Creates only a reference object. Use {@link #newReference(AbstractDataContext, Class, String)} to create a
     * reference with a child object. Use {@link #newInstance(AbstractDataContext, Class, String)} to create an object of
     * a reference object with a child object. The returned {@link Reference} holds the path of the reference target
     * and is resolved through the registry of {@code klass}.
     */
    public <T> Optional<Reference<T>> newReference(final Optional<AbstractDataContext> input, final Class<T> klass)
    {
        // Empty when the input is empty or its data holds no reference; the target context is not
        // built here, and only its path is captured.
        return input.map(AbstractDataContext::getData)
                .flatMap(IScalars::getReference)
                .map(x -> doCreateReference(x, klass));
    }

    @SuppressWarnings("unchecked")
    private <T> Registry<T> getRegistry(final Class<T> klass)
    {
        Assert.assertNotNull("klass", klass);
        // The registry is created on first use, for example the first newInstance call for a
        // class, and the same instance is returned afterwards so that instances and references of
        // that class share one path map.
        if (m_registryMap.containsKey(klass))
        {
            return m_registryMap.get(klass);
        }

        final Registry<T> result = new Registry<>(klass);
        m_registryMap.put(klass, result);

        return result;
    }
}
