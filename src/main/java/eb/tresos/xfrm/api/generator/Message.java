/*
 * Sends status reports to standard error; notify prints the status's toString, which for
 * GeneratorOperationStatus is its formatted text.
 */
package eb.tresos.xfrm.api.generator;

import eb.tresos.xfrm.api.generated.operationstatus.GeneratorOperationStatus;

/**
 * Reports the statuses of generator operations.
 */
public final class Message
{
    /**
     * Writes the text of the status as one line to standard error.
     */
    public void notify(final GeneratorOperationStatus status)
    {
        System.err.println(status);
    }
}
