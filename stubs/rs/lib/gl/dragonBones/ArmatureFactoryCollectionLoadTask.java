/*
 * Stand-in for loading DragonBones skeleton files (under the task's folder, or at a path of their
 * own): the factories of the characters added are made at their scale, named by the last part of
 * their path, and nothing is read.
 */
package rs.lib.gl.dragonBones;

import dragonBones.ArmatureFactory;
import rs.lib.mp.task.Task;

public class ArmatureFactoryCollectionLoadTask extends Task {
    private final ArmatureFactoryCollection collection = new ArmatureFactoryCollection();

    /**
     * [path] is the folder of the characters added by name only; the stand-in reads nothing there.
     */
    public ArmatureFactoryCollectionLoadTask(String path) {
    }

    public void addArmatures(String[] names, float scale) {
        for (String name : names) collection.put(new ArmatureFactory(name.substring(name.lastIndexOf('/') + 1), scale));
    }

    public ArmatureFactoryCollection getFactoryCollection() {
        return collection;
    }

    @Override
    protected void doStart() {
        done();
    }
}
