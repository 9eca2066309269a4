// Stand-in for Jade's IWailaPlugin: a mod's Jade plugin, called by the launcher to register its providers.
package snownee.jade.api;

public interface IWailaPlugin {
    default void registerClient(IWailaClientRegistration registration) {
    }
}
