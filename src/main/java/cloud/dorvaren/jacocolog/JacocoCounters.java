/*
 * Collects a bundle's JaCoCo coverage counters, keyed by counter entity, and sums them across
 * instances. Instances come only from of, which copies each counter from an IBundleCoverage. merge
 * then folds another instance's counts into this one in place, so repeated merges build up totals.
 */
package cloud.dorvaren.jacocolog;

import java.util.Arrays;
import java.util.EnumMap;

import org.jacoco.core.analysis.IBundleCoverage;
import org.jacoco.core.analysis.ICounter;
import org.jacoco.core.analysis.ICoverageNode;
import org.jacoco.core.internal.analysis.CounterImpl;

public class JacocoCounters {
    /**
     * A key missing here takes the other instance's counter unchanged on merge, since Map.merge
     * stores the value directly when no mapping exists.
     */
    private EnumMap<ICoverageNode.CounterEntity, ICounter> counters = new EnumMap<>(ICoverageNode.CounterEntity.class);

    /**
     * Private, so every instance is built by of.
     */
    private JacocoCounters() {
    }

    /**
     * Fills every counter entity.
     */
    public static JacocoCounters of(IBundleCoverage bundle) {
        JacocoCounters counters = new JacocoCounters();
        counters.counters.put(ICoverageNode.CounterEntity.CLASS, bundle.getClassCounter());
        counters.counters.put(ICoverageNode.CounterEntity.METHOD, bundle.getMethodCounter());
        counters.counters.put(ICoverageNode.CounterEntity.BRANCH, bundle.getBranchCounter());
        counters.counters.put(ICoverageNode.CounterEntity.LINE, bundle.getLineCounter());
        counters.counters.put(ICoverageNode.CounterEntity.INSTRUCTION, bundle.getInstructionCounter());
        counters.counters.put(ICoverageNode.CounterEntity.COMPLEXITY, bundle.getComplexityCounter());
        return counters;
    }

    public EnumMap<ICoverageNode.CounterEntity, ICounter> getCounters() {
        // Returns the live map itself, so changes made through it alter this instance and later
        // merges.
        return counters;
    }

    /**
     * Adds other's missed and covered counts into this instance for each entity and returns this,
     * not a copy; for example 3 missed/5 covered plus 1/2 gives 4/7. An entity that other
     * lacks keeps this instance's counter.
     */
    public JacocoCounters merge(JacocoCounters other) {
        // Entities absent from other are skipped because Map.merge rejects a null value.
        Arrays.stream(ICoverageNode.CounterEntity.values()).filter(e -> other.getCounters().get(e) != null).forEach(e -> {
            this.counters.merge(e, other.getCounters().get(e), (base, incoming) -> {
                if (base == null) {
                    return incoming;
                } else if (incoming == null) {
                    return base;
                } else {
                    int mergedMissed = base.getMissedCount() + incoming.getMissedCount();
                    int mergedCovered = base.getCoveredCount() + incoming.getCoveredCount();
                    // Builds a new counter from the sums instead of changing either input counter.
                    return CounterImpl.getInstance(mergedMissed, mergedCovered);
                }
            });
        });
        return this;
    }
}
