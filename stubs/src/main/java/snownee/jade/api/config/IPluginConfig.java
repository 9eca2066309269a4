// Stand-in for Jade's IPluginConfig: the user's Jade settings handed to providers (none are read).
package snownee.jade.api.config;

public interface IPluginConfig {
}
