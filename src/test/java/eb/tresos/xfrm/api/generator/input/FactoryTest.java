/*
 * Tests Factory against an in-memory tree of Node objects. Each test adds entries under m_root,
 * asks the factory to build value objects, references or collections by key, and checks which node
 * each result was built from. A value class is built through a constructor taking the context, and
 * a CommonCache subclass also receives the factory. References resolve only after the same factory
 * has built their target.
 */
package eb.tresos.xfrm.api.generator.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import dreisoft.tresos.tresosdb.api.model.IEntity;

import eb.tresos.xfrm.api.generator.Context;
import eb.tresos.xfrm.api.generator.UnexpectedException;
import eb.tresos.xfrm.api.generator.input.adapter.AbstractDataContext;
import eb.tresos.xfrm.api.generator.input.adapter.IScalars;
import eb.tresos.xfrm.api.generator.input.adapter.IStructure;
import eb.tresos.xfrm.api.generator.input.entity.CommonCache;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.junit.Test;

public class FactoryTest
{
    /**
     * In-memory input data: every kind of lookup ("child", "module", "xfrm", "alternative") finds its own entries.
     */
    static final class Node extends AbstractDataContext implements IStructure, IScalars
    {
        private final String m_path;
        /**
         * Entries are keyed as kind:key, so one key can appear once per kind without clashing;
         * LinkedHashMap keeps insertion order, which getChildren and the collection test rely on.
         */
        private final Map<String, Node> m_entries = new LinkedHashMap<>();
        /**
         * Tests set this directly to make the node a reference; while it is null, getReference is
         * empty.
         */
        private Node m_target;

        Node(final String path)
        {
            m_path = path;
        }

        /**
         * The new node's path is the parent path plus /key, e.g. /root and target give
         * /root/target; adding the same kind and key again replaces the earlier node.
         */
        Node add(final String kind, final String key)
        {
            final Node node = new Node(m_path + "/" + key);
            m_entries.put(kind + ":" + key, node);
            return node;
        }

        private Optional<AbstractDataContext> find(final String kind, final String key)
        {
            return Optional.ofNullable(m_entries.get(kind + ":" + key));
        }

        @Override
        public IStructure getStructure()
        {
            return this;
        }

        @Override
        public IScalars getData()
        {
            return this;
        }

        @Override
        public String getPath()
        {
            return m_path;
        }

        @Override
        public Optional<AbstractDataContext> getAlternative(final String key)
        {
            return find("alternative", key);
        }

        @Override
        public Optional<AbstractDataContext> getChild(final String key)
        {
            return find("child", key);
        }

        @Override
        public Optional<AbstractDataContext> getModule(final String name)
        {
            return find("module", name);
        }

        @Override
        public Optional<AbstractDataContext> getModuleXfrm(final String name)
        {
            return find("xfrm", name);
        }

        @Override
        public Stream<AbstractDataContext> getChildren()
        {
            // Streams entries of every kind, not only children, in the order they were added.
            return m_entries.values().stream().map(AbstractDataContext.class::cast);
        }

        @Override
        public Optional<AbstractDataContext> getReference()
        {
            return Optional.ofNullable(m_target);
        }
    }

    public static class Plain
    {
        final AbstractDataContext m_input;

        public Plain(final AbstractDataContext input)
        {
            m_input = input;
        }
    }

    public static class Wrapper extends CommonCache
    {
        final AbstractDataContext m_input;
        final Factory m_factory;

        public Wrapper(final AbstractDataContext input)
        {
            this(input, null);
        }

        /**
         * The test expects m_factory to be the building factory, so for this CommonCache subclass
         * the factory chooses this two-argument constructor over the one-argument one.
         */
        public Wrapper(final AbstractDataContext input, final Factory factory)
        {
            m_input = input;
            m_factory = factory;
        }
    }

    /**
     * Only the implicit no-argument constructor exists, so no constructor takes a context and the
     * build fails with NoSuchMethodException.
     */
    public static class Unbuildable
    {
    }

    /**
     * JUnit 4 creates a new test instance for each test method, so every test starts with an empty
     * tree and a fresh factory.
     */
    private final Node m_root = new Node("/root");
    private final Factory m_factory = new Factory(new Context());

    @Test
    public void buildsValueObjectsThroughTheirConstructors()
    {
        final Node child = m_root.add("child", "a");
        final Wrapper wrapper = m_factory.newInstance(m_root, Wrapper.class, "a").get();
        assertSame(child, wrapper.m_input);
        assertSame(m_factory, wrapper.m_factory);
        assertSame(child, m_factory.newInstance(m_root, Plain.class, "a").get().m_input);
        // A key with no child gives an empty Optional rather than an exception.
        assertFalse(m_factory.newInstance(m_root, Plain.class, "missing").isPresent());

        final Node module = m_root.add("module", "Com");
        final Node xfrm = m_root.add("xfrm", "Com");
        final Node alternative = m_root.add("alternative", "Com");
        // All three entries share the key Com, so each method is shown to use its own lookup kind;
        // getAlternative takes the class after the key, unlike the others.
        assertSame(module, m_factory.newModule(m_root, Plain.class, "Com").get().m_input);
        assertSame(xfrm, m_factory.newModuleXfrm(m_root, Plain.class, "Com").get().m_input);
        assertSame(alternative, m_factory.getAlternative(m_root, "Com", Wrapper.class).get().m_input);
    }

    @Test
    public void failedBuildThrowsAndRegistersNothing()
    {
        final Node child = m_root.add("child", "a");
        m_root.add("child", "ref").m_target = child;
        // The reference is taken before its target fails to build, so that the test can show
        // afterwards that the failure registered nothing.
        final Reference<Unbuildable> reference = m_factory.newReference(m_root, Unbuildable.class, "ref").get();

        final UnexpectedException e = assertThrows(UnexpectedException.class,
                () -> m_factory.newInstance(m_root, Unbuildable.class, "a"));
        assertTrue(e.getCause() instanceof NoSuchMethodException);
        assertFalse(reference.get().isPresent());
        // Registry is an inner class of Factory, hence the m_factory.new syntax; an empty key is
        // rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> m_factory.new Registry<>(Plain.class).get(""));
    }

    @Test
    public void buildsEveryChildOfACollection()
    {
        final Node list = m_root.add("child", "list");
        final Node first = list.add("child", "1");
        final Node second = list.add("child", "2");

        final List<Plain> result = m_factory.newCollection(m_root, Plain.class, "list");
        assertEquals(List.of(first, second), result.stream().map(x -> x.m_input).collect(Collectors.toList()));
        assertTrue(m_factory.newCollection(m_root, Plain.class, "missing").isEmpty());
    }

    @Test
    public void referenceResolvesOnceItsTargetIsBuilt()
    {
        final Node target = m_root.add("child", "target");
        m_root.add("child", "ref").m_target = target;

        final Reference<Plain> reference = m_factory.newReference(m_root, Plain.class, "ref").get();
        assertEquals("/root/target", reference.getReferencePath());
        assertFalse(reference.get().isPresent());

        final Plain built = m_factory.newInstance(m_root, Plain.class, "target").get();
        assertSame(built, reference.get().get());
        // target has no target of its own, so it is not a reference and newReference gives an
        // empty Optional.
        assertFalse(m_factory.newReference(m_root, Plain.class, "target").isPresent());
    }

    @Test
    public void databaseReferenceExistsForAnExistingChild()
    {
        m_root.add("child", "db");
        // The explicit type argument fixes T, which no argument determines; presence depends only
        // on the child existing.
        assertTrue(m_factory.<IEntity>newDatabaseReference(m_root, "db").isPresent());
        assertFalse(m_factory.<IEntity>newDatabaseReference(m_root, "missing").isPresent());
    }
}
