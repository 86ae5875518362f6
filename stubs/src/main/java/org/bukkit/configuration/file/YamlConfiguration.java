// Stand-in for Bukkit's YamlConfiguration: a YAML file read by SnakeYAML; a file that can't be read is empty.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {
    private YamlConfiguration(Map<?, ?> map) { super(map); }

    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
            return new YamlConfiguration(new Yaml().load(in) instanceof Map<?, ?> m ? m : Map.of());
        } catch (IOException | YAMLException e) {
            return new YamlConfiguration(Map.of());
        }
    }
}
