package connector;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import nvr.NvrEntry;

/**
 * Reads an NVR update file: a text file with one record a line, "<address hex> <data hex>". After
 * parse(), entries holds the records in file order, or stays null when the file can't be read.
 */
public final class ClassicConnector {
    public final String filePath;
    public ArrayList<NvrEntry> entries;

    public ClassicConnector(String filePath) {
        this.filePath = filePath;
    }

    public void parse() {
        ArrayList<NvrEntry> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 2) {
                    list.add(new NvrEntry(fields[0], fields[1]));
                }
            }
        } catch (IOException e) {
            return;
        }
        entries = list;
    }
}
