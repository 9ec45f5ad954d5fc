package com.quarilix.objects.java5;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;

/**
 * Provides a simple report on the available memory in the Virtual Machine using standard
 * utilities in the Java runtime.
 * <p/>
 * When a "perm gen" memory pool bean is present, its usage is reported as well.
 */

public class MemoryReport implements NameProvider {
    @Override
    public String getName() {
        final long MEG = 1048576;
        // Values are whole mebibytes, truncated. For example 3.9 MiB reports as 3.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / MEG);
        int freeMemory = (int) (Runtime.getRuntime().freeMemory() / MEG);
        int totalMemory = (int) (Runtime.getRuntime().totalMemory() / MEG);
        // Available memory counts both heap not yet allocated and free space within the current
        // heap. With max 1024, total 256 and free 56, that is 824 available and 200 used.
        String preReport = NdStrings.format("MemoryUsage", (maxMemory - totalMemory + freeMemory), (totalMemory - freeMemory), maxMemory);
        StringBuffer msg = new StringBuffer(preReport);
        MemoryPoolMXBean permgenBean = findPermGenBean();
        if (null != permgenBean) {
            MemoryUsage usage = permgenBean.getUsage();
            // getMax() can be -1 when undefined, which gives 0 here and makes the free value
            // negative.
            int permGenMaxMemory = (int) (usage.getMax() / MEG);
            int permGenUsedMemory = (int) (usage.getUsed() / MEG);
            int permGenFreeMemory = permGenMaxMemory - permGenUsedMemory;
            msg.append("\n");
            msg.append(NdStrings.format("PermGenUsage", permGenFreeMemory, permGenUsedMemory, permGenMaxMemory));
        }
        return msg.toString();
    }

    /*
     * Returns the memory pool MXBean for the PermGen, or null if there is none.
     */

    private static MemoryPoolMXBean findPermGenBean() {
        MemoryPoolMXBean permGenBean = null;
        for (MemoryPoolMXBean bean : ManagementFactory.getMemoryPoolMXBeans()) {
            // Matches by substring on the pool name, ignoring case; the first match wins. JVMs
            // without such a pool yield null.
            if (bean.getName().toLowerCase().indexOf("perm gen") >= 0) {
                permGenBean = bean;
                break;
            }
        }
        return permGenBean;
    }
}
