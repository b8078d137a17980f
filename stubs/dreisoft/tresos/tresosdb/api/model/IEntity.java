// Stand-in for the host tool's interface, which the host provides at run time; left out of the jar.
package dreisoft.tresos.tresosdb.api.model;

public interface IEntity
{
}
