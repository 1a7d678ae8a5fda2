/*
 * Loads one execution data file, then analyzes each further argument as a classes directory
 * against that data. For each directory it prints one line per counter entity and folds the
 * counters into a running total, which is printed last.
 */
package cloud.dorvaren.jacocolog;

import java.io.File;

import org.jacoco.core.analysis.Analyzer;
import org.jacoco.core.analysis.CoverageBuilder;
import org.jacoco.core.tools.ExecFileLoader;

/**
 * Prints the counters of each classes directory under one JaCoCo execution data file, then their total.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        ExecFileLoader loader = new ExecFileLoader();
        loader.load(new File(args[0]));
        JacocoCounters total = null;
        for (int i = 1; i < args.length; i++) {
            CoverageBuilder builder = new CoverageBuilder();
            new Analyzer(loader.getExecutionDataStore(), builder).analyzeAll(new File(args[i]));
            JacocoCounters counters = JacocoCounters.of(builder.getBundle(args[i]));
            print(args[i], counters);
            // The first directory's counters become the total object itself, and later merges add
            // into it, after that directory's line has already been printed.
            total = total == null ? counters : total.merge(counters);
        }
        print("total", total);
    }

    private static void print(String name, JacocoCounters counters) {
        counters.getCounters().forEach((e, c) ->
                System.out.println(name + " " + e + " missed " + c.getMissedCount() + " covered " + c.getCoveredCount()));
    }
}
