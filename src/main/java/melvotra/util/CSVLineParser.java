package melvotra.util;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 *
 * Utility class to parse lines in a delimited file which may contain quoted segments
 */
public class CSVLineParser
{
    /** quote char: for use in call to {@link #parse(List, String, String, String, BitSet, Character, int)} flags arg */
    public static final int KEEP_QUOTE = 1;

    /** escape char: for use in call to {@link #parse(List, String, String, String, BitSet, Character, int)} flags arg */
    public static final int KEEP_ESCAPE = 2;

    /** both quote and escape chars: for use in call to {@link #parse(List, String, String, String, BitSet, Character, int)} flags arg */
    public static final int KEEP_ALL = KEEP_QUOTE | KEEP_ESCAPE;

    /**
     * Parse tokens out of a line.
     * A token is terminated by a separator or is a quoted character sequence.
     * A quoted token may contain separators.
     * Token quotes and escapes are removed.
     * @param input String containing tokens to be extracted
     * @param separators set of characters to be used as separators in the input. These will be removed
     * @param quoteChars Characters to be used as quotes.
     *     If a single character, the same quote char used to open the string must be used to close it.
     *     If multiple characters, there must be a mulitple of two. Pairs specify open/close quotes
     * @return list of tokens
     */
    public static List<String> parse(String input, String separators, String quoteChars)
    {
        return parse(new ArrayList<String>(), input, separators, quoteChars);
    }

    /**
     * Parse tokens out of a line.
     * A token is terminated by a separator or is a quoted character sequence. A quoted token may contain separators
     * @param list The list to fill with parsed tokens
     * @param input String containing tokens to be extracted
     * @param separators set of characters to be used as separators in the input. These will be removed
     * @param quoteChars Characters to be used as quotes.
     *     If a single character, the same quote char used to open the string must be used to close it.
     *     If multiple characters, there must be a mulitple of two. Pairs specify open/close quotes
     * @return list of tokens = arg
     */
    public static List<String> parse(List<String> list, String input, String separators, String quoteChars)
    {
        return parse(list, input, separators, quoteChars, null);
    }

    /**
     * Parse tokens out of a line.
     * A token is terminated by a separator or is a quoted character sequence.
     * A quoted token may contain separators.
     * Token quotes and escapes are removed.
     * @param input String containing tokens to be extracted
     * @param separators set of characters to be used as separators in the input. These will be removed
     * @param quoteChars Characters to be used as quotes.
     *     If a single character, the same quote char used to open the string must be used to close it.
     *     If multiple characters, there must be a mulitple of two. Pairs specify open/close quotes
     * @param quotedTokens if non-null, then each bit index which corresponds to a quoted token index will be set to true
     * @return list of tokens = arg
     */
    public static List<String> parse(String input, String separators, String quoteChars, BitSet quotedTokens)
    {
        return parse(new ArrayList<String>(), input, separators, quoteChars, quotedTokens);
    }

    /**
     * Parse tokens out of a line.
     * A token is terminated by a separator or is a quoted character sequence.
     * A quoted token may contain separators.
     * Token quotes and escapes are removed.
     * @param list The list to fill with parsed tokens
     * @param input String containing tokens to be extracted
     * @param separators set of characters to be used as separators in the input. These will be removed
     * @param quoteChars Characters to be used as quotes.
     *     If a single character, the same quote char used to open the string must be used to close it.
     *     If multiple characters, there must be a mulitple of two. Pairs specify open/close quotes
     * @param quotedTokens if non-null, then each bit index which corresponds to a quoted token index will be set to true
     * @return list of tokens = arg
     */
    public static List<String> parse(List<String> list, String input, String separators, String quoteChars, BitSet quotedTokens)
    {
        return parse(list, input, separators, quoteChars, quotedTokens, null, 0);
    }

    /**
     * Parse tokens out of a line.
     * A token is terminated by a separator or is a quoted character sequence. A quoted token may contain separators
     * @param list The list to fill with parsed tokens
     * @param input string to be tokenized
     * @param separators set of characters to be used as separators in the input. These will be removed
     * @param quoteChars Characters to be used as quotes.
     *     If a single character, the same quote char used to open the string must be used to close it.
     *     If multiple characters, there must be a mulitple of two. Pairs specify open/close quotes
     * @param quotedTokens if non-null, then each bit index which corresponds to a quoted token index will be set to true
     * @param escapeChar if non-null, a character which escapes the following char
     * @param flags combination of {@link #KEEP_QUOTE} and {@link #KEEP_ESCAPE}
     * @return list of tokens = arg
     */
    public static List<String> parse(List<String> list, String input, String separators, String quoteChars, BitSet quotedTokens, Character escapeChar, int flags)
    {
        // A null input adds nothing to the list, not even an empty token, and the list is returned
        // as passed.
        if(input == null) return list;

        BitOptions options = new BitOptions(flags);
        boolean keepQuote = options.get(KEEP_QUOTE);
        boolean keepEscape = options.get(KEEP_ESCAPE);

        // quoteChars must be empty, one character, or an even count of open/close pairs. A null
        // quoteChars or separators throws NullPointerException at the first indexOf call.
        assert quoteChars.isEmpty() || quoteChars.length() == 1 || quoteChars.length() % 2 == 0;
        StringBuilder parseTok = new StringBuilder();
        boolean inQuote = false;
        boolean lastTokQuoted = false;
        char quoteClose = '\0';
        for(int i=0; i<input.length(); i++)
        {
            char c = input.charAt(i);
            // Escapes are checked before separators and quotes, so an escaped separator or quote
            // is always literal, inside or outside a quoted block.
            if(escapeChar != null && c == escapeChar)
            {
                // Include escaped characters that come after the iterator's current position
                if(++i >= input.length()) break;

                // The escape character itself is kept only with KEEP_ESCAPE. The escaped character
                // is always kept.
                char nextC = input.charAt(i);
                if(keepEscape)
                    parseTok.append(c);
                parseTok.append(nextC);

                continue;
            }
            // If separator char, then terminate the token unless inside a quoted block
            if(separators.indexOf(c) != -1)
            {
                // Inside a quoted block a separator is ordinary text, so with separators "," the
                // input "a,b",c yields the tokens a,b and c.
                if(inQuote)
                {
                    // append to preserve separators in a quoted block
                    parseTok.append(c);
                }
                else
                {
                    addTok(list, parseTok, lastTokQuoted, quotedTokens);
                    lastTokQuoted = false;  // Reset after potential use

                    // Reset token buffer
                    parseTok.delete(0, parseTok.length());
                }
                continue;
            }
            // If quote char, then toggle in-quote status unless different quote char inside quoted block
            int quoteIdx;
            // With paired quote characters an even index opens and the next odd index closes. For
            // quoteChars "()" the character '(' opens a block that only ')' closes.
            if((quoteIdx = quoteChars.indexOf(c)) != -1)
            {
                // If not in a quote, and matching quote char, toggle in-quote on
                if(!inQuote && (quoteChars.length() == 1 || quoteIdx % 2 == 0))
                {
                    // With a single quote character the same character both opens and closes a
                    // block.
                    if(quoteChars.length() == 1)
                        quoteClose = c;
                    else
                        quoteClose = quoteChars.charAt(quoteIdx+1);

                    // Reopening a quote clears the flag, so a token counts as quoted only if its
                    // last quote was closed. An unterminated quote leaves it unquoted, and the
                    // text is dropped if blank.
                    lastTokQuoted = false;  // Reset after potential use
                    inQuote = true;
                    if(keepQuote)
                        parseTok.append(c);
                }
                else if(!inQuote || c != quoteClose)
                {
                    // Any closing quote char outside a quoted block, or any non-matching quote char inside a quoted
                    // block is a regular char
                    parseTok.append(c);
                }
                // Inside a quoted block and the quote char matches the closing quote char, so toggle off in-quote
                else
                {
                    inQuote = false;
                    // Text after a closing quote still joins the same token, so "x"y gives xy. The
                    // flag keeps empty quoted tokens: a,"",b gives a, empty and b, while a,,b
                    // gives only a and b.
                    lastTokQuoted = true;
                    if(keepQuote)
                        parseTok.append(c);
                }
            }
            // Any other character is a regular character
            else
            {
                parseTok.append(c);
            }
        }
        // Flushes the final token. For empty input this adds nothing, because an unquoted blank
        // token is skipped.
        addTok(list, parseTok, lastTokQuoted, quotedTokens);
        return list;
    }

    /**
     * Add a token to the list
     * @param list The list to fill with parsed tokens
     * @param parseTok StringBuilder containing a token to be added
     * @param isQuoted <tt>true</tt> if token was quoted, keeps the token even when empty
     * @param quotedTokens If non-null, updated when <tt>isQuoted</tt> is true
     */
    private static void addTok(List<String> list, StringBuilder parseTok, boolean isQuoted, BitSet quotedTokens)
    {
        // Only the ' ' character is trimmed, not tabs. Quoted tokens are trimmed too, so " a "
        // inside quotes becomes a unless KEEP_QUOTE keeps the quotes around it.
        int trim0 = 0, trim1 = parseTok.length();

        // Trim spaces from front and back
        // Bounds check: (0 <= trim0 <= trim1 <= parseTok.length())
        for(; trim0<trim1 && parseTok.charAt(trim0) == ' '; trim0++);
        for(; trim1>trim0 && parseTok.charAt(trim1-1) == ' '; trim1--);

        // Ignore empty tokens unless quoted
        if(trim1 - trim0 > 0 || isQuoted)
        {
            String tok = parseTok.substring(trim0, trim1);
            // The bit index is the list size before the add. If the caller passes a list that
            // already holds tokens, indices continue after those tokens.
            if(isQuoted && quotedTokens != null)
                quotedTokens.set(list.size());
            list.add(tok);
        }
    }
}
