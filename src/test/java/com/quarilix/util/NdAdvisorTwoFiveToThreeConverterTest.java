package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NdAdvisorTwoFiveToThreeConverterTest {

    @TempDir
    Path dir;

    @Test
    void rewritesPackagesAndAddsImportsInPlace() throws Exception {
        Path source = Files.write(dir.resolve("A.java"), Arrays.asList(
            "package COM.neurondata.sample;",
            "import COM.neurondata.engines.rules.*;",
            "class A { COM.neurondata.engines.rules.NdTimestamp t; String r = \"COM/neurondata/engines/rules/NdValueException\"; }"));
        String printed = NdUtilToolsTest.out(() -> NdAdvisorTwoFiveToThreeConverter.main(new String[] {source.toString()}));
        assertTrue(printed.startsWith("Converted "), printed);
        List<String> lines = Files.readAllLines(source);
        assertEquals(Arrays.asList(
            "package com.quarilix.sample;",
            "import com.quarilix.engines.rules.*;",
            "import com.quarilix.util.*;",
            "class A { com.quarilix.objects.java.NdTimestamp t; String r = \"com/quarilix/util/NdValueException\"; }"), lines);
    }
}
