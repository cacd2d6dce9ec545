package com.qualerix.unitycallbridge.helper;

/**
 * 命令文本的辅助方法
 */
public class CommandHelper {

    /**
     * 把 "<service>.<method>" 拆成 {service, method}；不能恰好拆成两个非空部分时返回 null
     */
    public static String[] getClassAndMethodAnn(String name) {
        if (name == null) return null;
        String[] strings = name.split("\\.", -1);
        if (strings.length != 2 || strings[0].isEmpty() || strings[1].isEmpty()) return null;
        return strings;
    }

    /**
     * 在每个反斜杠和双引号前加反斜杠，使 JSON 文本能放进 createParam 的引号里
     */
    public static String addEscapes(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
