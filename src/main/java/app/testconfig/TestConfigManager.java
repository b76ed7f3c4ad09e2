/*
 * Holds one lazily created, shared manager whose config field carries the TestData tree that
 * TestData.toJson serializes.
 */
package app.testconfig;

import app.testconfig.model.TestData;

public class TestConfigManager {

    public static TestConfigManager getInstance() {
        if (null == instance) {
            synchronized (TestConfigManager.class) {
                // Checked again under the lock so a thread that waited here reuses the instance
                // built by the thread ahead of it.
                if (null == instance) {
                    instance = new TestConfigManager();
                }
            }
        }
        return instance;
    }

    public static TestConfigManager instance;
    public final TestData config = new TestData();
}
