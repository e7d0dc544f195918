// Plain stand-in for Minecraft 1.20.1's TagParser (SNBT text to NBT): only the members this mod calls.
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE_D = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private final String s;
    private int i;

    private TagParser(String s) { this.s = s; }

    /** parseTag(text): one compound and nothing after it */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser p = new TagParser(text);
        CompoundTag tag = p.compound();
        p.ws();
        if (p.i < p.s.length()) throw p.error("Unexpected trailing data");
        return tag;
    }

    private CommandSyntaxException error(String what) {
        return new SimpleCommandExceptionType(new LiteralMessage(what + " at position " + i + ": " + s.substring(0, Math.min(i, s.length())) + "<--[HERE]")).create();
    }
    private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
    private boolean peek(char c) { ws(); return i < s.length() && s.charAt(i) == c; }
    private void expect(char c) throws CommandSyntaxException {
        if (!peek(c)) throw error("Expected '" + c + "'");
        i++;
    }
    private static boolean plain(char c) { return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+'; }

    private String string() throws CommandSyntaxException {
        ws();
        if (i >= s.length()) throw error("Expected key");
        char q = s.charAt(i);
        if (q == '"' || q == '\'') {
            StringBuilder b = new StringBuilder();
            for (i++; i < s.length(); i++) {
                char c = s.charAt(i);
                // Any character after a backslash is kept as is here, while Brigadier's string
                // reader, which the game uses, throws on an escape of anything but a backslash or
                // the closing quote.
                if (c == '\\' && i + 1 < s.length()) b.append(s.charAt(++i));
                else if (c == q) { i++; return b.toString(); }
                else b.append(c);
            }
            throw error("Unclosed quoted string");
        }
        int start = i;
        while (i < s.length() && plain(s.charAt(i))) i++;
        if (start == i) throw error("Expected key");
        return s.substring(start, i);
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        while (!peek('}')) {
            String key = string();
            if (key.isEmpty()) throw error("Expected non-empty key");
            expect(':');
            tag.m_128365_(key, value());
            if (!peek(',')) break;
            i++;
        }
        expect('}');
        return tag;
    }

    private Tag value() throws CommandSyntaxException {
        ws();
        if (peek('{')) return compound();
        if (peek('[')) return list();
        if (i < s.length() && (s.charAt(i) == '"' || s.charAt(i) == '\'')) return StringTag.m_129297_(string());
        String t = string();
        try {
            if (FLOAT.matcher(t).matches()) return FloatTag.m_128566_(Float.parseFloat(t.substring(0, t.length() - 1)));
            if (BYTE.matcher(t).matches()) return ByteTag.m_128266_(Byte.parseByte(t.substring(0, t.length() - 1)));
            if (LONG.matcher(t).matches()) return LongTag.m_128882_(Long.parseLong(t.substring(0, t.length() - 1)));
            if (SHORT.matcher(t).matches()) return ShortTag.m_129258_(Short.parseShort(t.substring(0, t.length() - 1)));
            if (INT.matcher(t).matches()) return IntTag.m_128679_(Integer.parseInt(t));
            if (DOUBLE_D.matcher(t).matches()) return DoubleTag.m_128500_(Double.parseDouble(t.substring(0, t.length() - 1)));
            if (DOUBLE.matcher(t).matches()) return DoubleTag.m_128500_(Double.parseDouble(t));
        } catch (NumberFormatException ignored) {
            // out of range: kept as text, like the game
        }
        if (t.equalsIgnoreCase("true")) return ByteTag.m_128273_(true);
        if (t.equalsIgnoreCase("false")) return ByteTag.m_128273_(false);
        return StringTag.m_129297_(t);
    }

    private Tag list() throws CommandSyntaxException {
        expect('[');
        if (i + 1 < s.length() && "BIL".indexOf(s.charAt(i)) >= 0 && s.charAt(i + 1) == ';') {
            char kind = s.charAt(i);
            i += 2;
            List<Long> values = new ArrayList<>();
            while (!peek(']')) {
                Tag v = value();
                // Any numeric element is taken and narrowed, so [B;300] stores 44 and [L;1] is
                // accepted; the game requires every element's tag type to match the array's, such
                // as a b or L suffix, and throws otherwise.
                if (!(v instanceof NumericTag n)) throw error("Invalid array element");
                values.add(n.m_7046_());
                if (!peek(',')) break;
                i++;
            }
            expect(']');
            if (kind == 'B') { byte[] a = new byte[values.size()]; for (int k = 0; k < a.length; k++) a[k] = values.get(k).byteValue(); return new ByteArrayTag(a); }
            if (kind == 'I') { int[] a = new int[values.size()]; for (int k = 0; k < a.length; k++) a[k] = values.get(k).intValue(); return new IntArrayTag(a); }
            return new LongArrayTag(values.stream().mapToLong(Long::longValue).toArray());
        }
        ListTag l = new ListTag();
        while (!peek(']')) {
            Tag v = value();
            try { l.add(v); } catch (UnsupportedOperationException e) { throw error("Can't insert " + v + " into list of " + l.m_7264_()); }
            if (!peek(',')) break;
            i++;
        }
        expect(']');
        return l;
    }
}
