/*
 * Gives one input node two views: its structure for navigation and its data for values such as a
 * reference target.
 */
package eb.tresos.xfrm.api.generator.input.adapter;

/**
 * A node of the input data, handed in by the caller: its structure and its data.
 */
public abstract class AbstractDataContext
{
    public abstract IStructure getStructure();

    public abstract IScalars getData();
}
