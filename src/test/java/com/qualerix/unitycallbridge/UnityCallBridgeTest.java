/*
 * Robolectric tests of UnityCallBridge used the way Unity uses it. command builds the JSON a Unity
 * command carries, with each argument made by createParam. onUnityCall finds the service by its
 * annotation name, or by the class's simple name when the annotation has none. It converts each
 * named argument to the parameter's Java type and returns the method's result. Services registered
 * in setUp stay registered across tests, and System.out is captured because callback delivery is
 * checked by what it prints.
 */
package com.qualerix.unitycallbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.qualerix.unitycallbridge.Command.CallbackBean;
import com.qualerix.unitycallbridge.annotation.AndroidParam;
import com.qualerix.unitycallbridge.annotation.UnityMethod;
import com.qualerix.unitycallbridge.annotation.UnityParam;
import com.qualerix.unitycallbridge.annotation.UnityService;
import com.qualerix.unitycallbridge.base.IUnityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

/**
 * Unity's side of the bridge: commands go in through UnityCallBridge.onUnityCall.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityCallBridgeTest {

    @UnityService("Game")
    public static class GameService implements IUnityService {
        @UnityMethod("describe")
        public String describe(@UnityParam("i") int i, @UnityParam("b") boolean b, @UnityParam("l") long l,
                               @UnityParam("f") float f, @UnityParam("s") String s) {
            // The int addition runs before the concatenation, so 41 gives 42. 1.25 * 2 gives 2.5,
            // and 9000000000 + 1 needs the long.
            return i + 1 + "|" + !b + "|" + (l + 1) + "|" + f * 2 + "|" + s;
        }

        @UnityMethod
        public String widen(@UnityParam("d") double d, @UnityParam("s") short s, @UnityParam("b") byte b,
                            @UnityParam("c") char c) {
            // "1.5" gives 0.75, short 3 gives 4 and byte 4 gives 5, and the char comes from the
            // one-letter text "x".
            return d / 2 + "|" + (s + 1) + "|" + (b + 1) + "|" + c;
        }

        @UnityMethod
        public String echo(@UnityParam("text") String text) {
            return text;
        }

        /**
         * The unannotated CallbackBean parameter receives the command's callback, and the reply
         * goes back through notifyUnityCall.
         */
        @UnityMethod
        public void answer(@UnityParam("text") String text, CallbackBean callback) {
            callback.setParam("re:" + text);
            UnityCallBridge.notifyUnityCall(callback);
        }

        @UnityMethod
        public String deviceName() {
            return "pixel";
        }

        /**
         * The argument named "source" holds "<service>.<method>", and the bridge passes that
         * method's result in as this parameter.
         */
        @UnityMethod
        public String greet(@AndroidParam("source") String device) {
            return "hello " + device;
        }
    }

    @UnityService
    public static class StaticService implements IUnityService {
        /**
         * The service is registered as a class, so a static method runs without an instance.
         */
        @UnityMethod
        public static int twice(@UnityParam("n") int n) {
            return 2 * n;
        }
    }

    /**
     * Gson reads and writes these package-private fields by reflection.
     */
    public static class Payload {
        String text;
        List<Integer> numbers;
    }

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream originalOut;

    @Before
    public void setUp() {
        UnityCallBridge.registerInstance(new GameService());
        UnityCallBridge.registerStaticService(StaticService.class);
        originalOut = System.out;
        // Autoflush makes each println reach the buffer at once, before the asserts read it.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(originalOut);
    }

    /**
     * Each argument is added as a JSON string, so Gson escapes the quotes inside createParam's
     * text.
     */
    private static String command(String name, JsonObject callback, String... args) {
        JsonObject command = new JsonObject();
        command.addProperty("name", name);
        JsonArray array = new JsonArray();
        for (String arg : args) array.add(arg);
        command.add("args", array);
        if (callback != null) command.add("callback", callback);
        return command.toString();
    }

    @Test
    public void registeredInstanceMethodGetsTypedArguments() {
        // Arguments arrive in a different order from the parameters, so they are matched by name,
        // not by position.
        Object result = UnityCallBridge.onUnityCall(command("Game.describe", null,
                UnityCallBridge.createParam("s", "text"), UnityCallBridge.createParam("i", "41"),
                UnityCallBridge.createParam("b", "true"), UnityCallBridge.createParam("l", "9000000000"),
                UnityCallBridge.createParam("f", "1.25")));
        assertEquals("42|false|9000000001|2.5|text", result);
        assertEquals("0.75|4|5|x", UnityCallBridge.onUnityCall(command("Game.widen", null,
                UnityCallBridge.createParam("d", "1.5"), UnityCallBridge.createParam("s", "3"),
                UnityCallBridge.createParam("b", "4"), UnityCallBridge.createParam("c", "x"))));
    }

    @Test
    public void registeredStaticServiceMethodRuns() {
        Object result = UnityCallBridge.onUnityCall(command("StaticService.twice", null,
                UnityCallBridge.createParam("n", "21")));
        // ConvertInt turns the returned Object back into an int.
        assertEquals(42, UnityCallBridge.ConvertInt(result));
    }

    @Test
    public void callbackAnswerReachesUnity() {
        JsonObject callback = new JsonObject();
        callback.addProperty("name", "GameObject");
        callback.addProperty("method", "OnAnswer");
        UnityCallBridge.onUnityCall(command("Game.answer", callback, UnityCallBridge.createParam("text", "hi")));
        // The printed line carries the callback's name, its method and the reply that answer set.
        assertTrue(out.toString(), out.toString().contains("(GameObject, OnAnswer, re:hi)"));

        out.reset();
        callback.remove("method");
        // Without a method the callback is not sent to Unity, so no UnitySendMessage line is
        // printed.
        UnityCallBridge.onUnityCall(command("Game.answer", callback, UnityCallBridge.createParam("text", "hi")));
        assertFalse(out.toString(), out.toString().contains("UnitySendMessage"));
    }

    @Test
    public void androidParamIsFilledByTheNamedServiceMethod() {
        Object result = UnityCallBridge.onUnityCall(command("Game.greet", null,
                UnityCallBridge.createParam("source", "Game.deviceName")));
        assertEquals("hello pixel", result);
        // A missing or unknown name leaves the parameter null.
        assertEquals("hello null", UnityCallBridge.onUnityCall(command("Game.greet", null)));
        assertEquals("hello null", UnityCallBridge.onUnityCall(command("Game.greet", null,
                UnityCallBridge.createParam("source", "Game.nothing"))));
    }

    @Test
    public void objectJsonPassedAsParamReadsBack() {
        Payload payload = new Payload();
        // Quotes and a backslash check that the escaping survives the round trip through
        // createParam and the command JSON.
        payload.text = "say \"hi\" \\ bye";
        payload.numbers = Arrays.asList(1, 2, 3);
        Object result = UnityCallBridge.onUnityCall(command("Game.echo", null,
                UnityCallBridge.createParam("text", UnityCallBridge.fromObject2Json(payload))));
        Payload back = new Gson().fromJson(UnityCallBridge.ConvertString(result), Payload.class);
        assertEquals(payload.text, back.text);
        assertEquals(payload.numbers, back.numbers);
    }

    @Test
    public void convertersAndTagLevel() {
        assertEquals(7, UnityCallBridge.ConvertInt(7));
        assertEquals("a", UnityCallBridge.ConvertString("a"));
        assertTrue(UnityCallBridge.ConvertBoolean(true));
        // Debug mode must not change results; finally turns it off so later tests run in the
        // default mode.
        UnityCallBridge.setTagLevel(true);
        try {
            assertTrue(UnityCallBridge.Debug);
            assertEquals("x", UnityCallBridge.onUnityCall(command("Game.echo", null,
                    UnityCallBridge.createParam("text", "x"))));
        } finally {
            UnityCallBridge.setTagLevel(false);
        }
        assertFalse(UnityCallBridge.Debug);
    }

    @Test
    public void unknownOrMalformedCommandsGiveNull() {
        // An unknown service, an unknown method, a missing argument, a name with no dot or two
        // dots, and empty text each give null instead of throwing.
        assertNull(UnityCallBridge.onUnityCall(command("Nobody.echo", null, UnityCallBridge.createParam("text", "x"))));
        assertNull(UnityCallBridge.onUnityCall(command("Game.missing", null)));
        assertNull(UnityCallBridge.onUnityCall(command("Game.echo", null)));
        assertNull(UnityCallBridge.onUnityCall(command("Gameecho", null, UnityCallBridge.createParam("text", "x"))));
        assertNull(UnityCallBridge.onUnityCall(command("Game.echo.more", null, UnityCallBridge.createParam("text", "x"))));
        assertNull(UnityCallBridge.onUnityCall(""));
    }
}
