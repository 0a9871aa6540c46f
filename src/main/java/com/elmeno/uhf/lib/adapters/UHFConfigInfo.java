package com.elmeno.uhf.lib.adapters;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One entry of the device's module config file (uhf_module_config.xml): each {@code <module>}
 * element carries the fields below as attributes, e.g.
 * {@code <module moduleType="URF520" serial_path="/dev/ttyS1" .../>}.
 */
public class UHFConfigInfo {
    public String moduleType;
    public String packageName;
    public String power_driver;
    public String serial_path;
    public String read_lock_action;
    public String service_action;
    public String settings_action;

    /** The entries in file order, or null when the file cannot be read. */
    public static List<UHFConfigInfo> parseUHFModuleInfo(String xmlPath) {
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File(xmlPath)).getElementsByTagName("module");
            List<UHFConfigInfo> list = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                UHFConfigInfo info = new UHFConfigInfo();
                info.moduleType = e.getAttribute("moduleType");
                info.packageName = e.getAttribute("packageName");
                info.power_driver = e.getAttribute("power_driver");
                info.serial_path = e.getAttribute("serial_path");
                info.read_lock_action = e.getAttribute("read_lock_action");
                info.service_action = e.getAttribute("service_action");
                info.settings_action = e.getAttribute("settings_action");
                list.add(info);
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
