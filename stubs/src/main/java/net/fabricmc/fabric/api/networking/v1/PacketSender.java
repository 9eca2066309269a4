// Stand-in for Fabric API's PacketSender: the join event's sender (the mod only receives it).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
