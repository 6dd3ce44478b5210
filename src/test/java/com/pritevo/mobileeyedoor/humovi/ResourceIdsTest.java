/*
 * Checks every plain int entry of the R.txt that aapt wrote against the constant with the same
 * type and name in R, read by reflection.
 */
package com.pritevo.mobileeyedoor.humovi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;

/** The ids aapt gives the packaged resources are the ones the hand-written R class names. */
public class ResourceIdsTest {
	@Test
	public void packagedIdsMatchR() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get("target/aapt/R.txt"));
		int checked = 0;
		for (String line : lines) {
			String[] parts = line.split(" ");
			// A line reads "int <type> <name> <value>". "int[]" arrays fail the first test and
			// styleable indexes are skipped, so only ids are compared.
			if (!parts[0].equals("int") || parts[1].equals("styleable"))
				continue;
			Class<?> type = Class.forName(R.class.getName() + "$" + parts[1]);
			int id = type.getField(parts[2]).getInt(null);
			// Integer.decode accepts the value's 0x hex form.
			assertEquals(parts[1] + "/" + parts[2], Integer.decode(parts[3]).intValue(), id);
			checked++;
		}
		// Without this, an R.txt with no id lines would pass.
		assertTrue(checked > 0);
	}
}
