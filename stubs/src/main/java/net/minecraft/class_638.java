// Stand-in for Minecraft's ClientWorld (intermediary class_638): the client's copy of a server world, kept in sync by
// class_3218 (block states on every change; block entity data from method_16887, as Minecraft's update packets carry it).
package net.minecraft;

public final class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key) {
        super(key, true);
    }
}
