// Stand-in for the XML-RPC encoding of the Odoo 12 server, written for this project from the app's
// XML-RPC calls: reads a methodCall and writes a methodResponse or a fault (never <nil/>).
package odooserver;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class XmlRpc {

    private XmlRpc() {
    }

    /** The method name followed by the parameters of a methodCall. */
    static List<Object> parseCall(byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
        List<Object> call = new ArrayList<>();
        call.add(child(root, "methodName").getTextContent().trim());
        Element params = child(root, "params");
        if (params != null) {
            for (Element param : children(params)) {
                call.add(parseValue(child(param, "value")));
            }
        }
        return call;
    }

    private static Object parseValue(Element value) {
        List<Element> typed = children(value);
        if (typed.isEmpty()) {
            return value.getTextContent();
        }
        Element element = typed.get(0);
        String text = element.getTextContent();
        String type = element.getTagName();
        switch (type) {
            case "int":
            case "i4":
            case "i8":
                long number = Long.parseLong(text.trim());
                return number == (int) number ? (Object) (int) number : (Object) number;
            case "double":
                return Double.valueOf(text.trim());
            case "boolean":
                return text.trim().equals("1");
            case "array": {
                List<Object> list = new ArrayList<>();
                Element data = child(element, "data");
                if (data != null) {
                    for (Element item : children(data)) {
                        list.add(parseValue(item));
                    }
                }
                return list;
            }
            case "struct": {
                Map<String, Object> map = new LinkedHashMap<>();
                for (Element member : children(element)) {
                    map.put(child(member, "name").getTextContent(), parseValue(child(member, "value")));
                }
                return map;
            }
            case "base64":
                // A base64 value stays as its text with whitespace removed, where Python's XML-RPC
                // parser, which Odoo uses, decodes it to bytes.
                return text.replaceAll("\\s", "");
            default:
                // nil (with or without a namespace prefix) is None; string and dateTime.iso8601 are text.
                return type.endsWith("nil") ? null : text;
        }
    }

    private static List<Element> children(Element parent) {
        List<Element> elements = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    private static Element child(Element parent, String name) {
        for (Element element : children(parent)) {
            if (element.getTagName().equals(name)) {
                return element;
            }
        }
        return null;
    }

    static String response(Object result) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse>\n<params>\n<param>\n");
        value(xml, result);
        return xml.append("</param>\n</params>\n</methodResponse>\n").toString();
    }

    static String fault(int code, String message) {
        Map<String, Object> fault = new LinkedHashMap<>();
        fault.put("faultCode", code);
        fault.put("faultString", message);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<methodResponse>\n<fault>\n");
        value(xml, fault);
        return xml.append("</fault>\n</methodResponse>\n").toString();
    }

    private static void value(StringBuilder xml, Object value) {
        xml.append("<value>");
        if (value == null || value instanceof Boolean) {
            xml.append("<boolean>").append(Boolean.TRUE.equals(value) ? 1 : 0).append("</boolean>");
        } else if (value instanceof Integer || value instanceof Short || (value instanceof Long && (Long) value == ((Long) value).intValue())) {
            xml.append("<int>").append(value).append("</int>");
        } else if (value instanceof Number) {
            xml.append("<double>").append(BigDecimal.valueOf(((Number) value).doubleValue()).toPlainString()).append("</double>");
        } else if (value instanceof Map) {
            xml.append("<struct>\n");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                xml.append("<member>\n<name>").append(escape(String.valueOf(entry.getKey()))).append("</name>\n");
                value(xml, entry.getValue());
                xml.append("</member>\n");
            }
            xml.append("</struct>");
        } else if (value instanceof List) {
            xml.append("<array><data>\n");
            for (Object item : (List<?>) value) {
                value(xml, item);
            }
            xml.append("</data></array>");
        } else {
            xml.append("<string>").append(escape(String.valueOf(value))).append("</string>");
        }
        xml.append("</value>\n");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
