// Build tool: rewrites a jar that refers to the old Android support library (android.support.*)
// to androidx, with Google's jetifier processor. Run by the pom for Glide 3.7.0:
//   java -cp <jetifier-processor and its dependencies> tools/Jetify.java <in.jar> <out.jar>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        processor.transform2(Collections.singleton(new FileMapping(new File(args[0]), new File(args[1]))), false, true);
    }
}
