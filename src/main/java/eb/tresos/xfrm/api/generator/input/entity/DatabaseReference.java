/*
 * T exists only in the declared type; an instance holds nothing but the context passed to its
 * constructor.
 */
package eb.tresos.xfrm.api.generator.input.entity;

import dreisoft.tresos.tresosdb.api.model.IEntity;

import eb.tresos.xfrm.api.generator.input.adapter.AbstractDataContext;

/**
 * A reference to a database entity, kept as the data context of the referenced child.
 */
public final class DatabaseReference<T extends IEntity>
{
    private final AbstractDataContext m_context;

    public DatabaseReference(final AbstractDataContext context)
    {
        m_context = context;
    }
}
