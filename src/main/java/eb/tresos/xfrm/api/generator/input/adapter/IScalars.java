package eb.tresos.xfrm.api.generator.input.adapter;

import java.util.Optional;

/**
 * The data of a data context.
 */
public interface IScalars
{
    /**
     * @return the target context when this context is a reference.
     */
    Optional<AbstractDataContext> getReference();
}
