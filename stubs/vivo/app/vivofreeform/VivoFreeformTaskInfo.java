/*
 * Stand-in for vivo.app.vivofreeform.VivoFreeformTaskInfo, the device maker's description of a
 * free-form (small window) task (in its framework; served by no registry). The launcher only
 * receives it in a callback it does not read.
 */
package vivo.app.vivofreeform;

public class VivoFreeformTaskInfo {
}
