/*
 * Builds counters from JaCoCo's analysis of the compiled JacocoCounters class against an empty
 * execution data store, so no probe is hit. Checks that of copies each bundle counter and that
 * merge sums missed and covered counts into the receiver, which it returns.
 */
package cloud.dorvaren.jacocolog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.InputStream;

import org.jacoco.core.analysis.Analyzer;
import org.jacoco.core.analysis.CoverageBuilder;
import org.jacoco.core.analysis.IBundleCoverage;
import org.jacoco.core.analysis.ICoverageNode.CounterEntity;
import org.jacoco.core.data.ExecutionDataStore;
import org.jacoco.core.internal.analysis.CounterImpl;
import org.junit.Test;

public class JacocoCountersTest {
    private static IBundleCoverage bundle() throws Exception {
        CoverageBuilder builder = new CoverageBuilder();
        // Reads the class file from the classpath beside JacocoCounters, so the test analyzes real
        // bytecode of the class under test.
        try (InputStream in = JacocoCounters.class.getResourceAsStream("JacocoCounters.class")) {
            new Analyzer(new ExecutionDataStore(), builder).analyzeClass(in, "JacocoCounters");
        }
        return builder.getBundle("test");
    }

    @Test
    public void ofTakesEachCounterOfTheBundle() throws Exception {
        IBundleCoverage bundle = bundle();
        JacocoCounters counters = JacocoCounters.of(bundle);
        for (CounterEntity e : CounterEntity.values()) {
            assertEquals(e.name(), bundle.getCounter(e), counters.getCounters().get(e));
        }
    }

    @Test
    public void mergeAddsMissedAndCoveredIntoThisInstance() throws Exception {
        JacocoCounters first = JacocoCounters.of(bundle());
        JacocoCounters second = JacocoCounters.of(bundle());
        // Replaces the LINE counters by hand so the sum is known: missed 3+1=4, covered 5+2=7.
        first.getCounters().put(CounterEntity.LINE, CounterImpl.getInstance(3, 5));
        second.getCounters().put(CounterEntity.LINE, CounterImpl.getInstance(1, 2));
        assertSame(first, first.merge(second));
        assertEquals(CounterImpl.getInstance(4, 7), first.getCounters().get(CounterEntity.LINE));

        // With LINE absent from second, merging again must leave first's LINE at missed 4 and
        // covered 7.
        second.getCounters().remove(CounterEntity.LINE);
        first.merge(second);
        assertEquals(CounterImpl.getInstance(4, 7), first.getCounters().get(CounterEntity.LINE));
        // First has now absorbed second twice, so its METHOD missed count is three times one
        // bundle's.
        assertEquals(3 * bundle().getMethodCounter().getMissedCount(),
                first.getCounters().get(CounterEntity.METHOD).getMissedCount());
    }
}
