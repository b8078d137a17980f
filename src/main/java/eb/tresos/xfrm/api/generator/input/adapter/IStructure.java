/*
 * Navigates from one context: each keyed lookup returns an Optional, so a missing entry is an
 * empty result rather than null, and getChildren streams the contexts below.
 */
package eb.tresos.xfrm.api.generator.input.adapter;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * The structure of a data context: its path and the contexts below it.
 */
public interface IStructure
{
    String getPath();

    Optional<AbstractDataContext> getAlternative(String key);

    Optional<AbstractDataContext> getChild(String key);

    Optional<AbstractDataContext> getModule(String name);

    Optional<AbstractDataContext> getModuleXfrm(String name);

    Stream<AbstractDataContext> getChildren();
}
