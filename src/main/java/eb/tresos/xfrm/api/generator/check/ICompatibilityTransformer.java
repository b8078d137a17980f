package eb.tresos.xfrm.api.generator.check;

/**
 * Checking the compatibility between a given transformer and an underlying Xfrm package
 * is necessary.
 * A transformer that implements this interface provides a method to check the compatibility against
 * the underlying Xfrm version requirement of the transformer.
 * Note: It is necessary to override the {@code checkXfrmCompatibility} method in the transformer class.
 */
public interface ICompatibilityTransformer {

    /**
     * Checks if the current Xfrm version satisfies the minimum requirement of this extension.
     * @return True if Xfrm version is satisfying plugin requirement. False in all other cases.
     */
    boolean checkXfrmCompatibility();

}
