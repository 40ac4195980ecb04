package com.ralnoro.iquery.baseinteg.filterparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

/**
 * The filter-combination expressions of the information-map services ("(0 and 1) or not 2"):
 * operators become the roots of their operands.
 */
public class ExprParserTest {

    private static String parse(String text) throws RecognitionException, TokenStreamException {
        ExprParser parser = new ExprParser(new ExprLexer(new StringReader(text)));
        parser.expr();
        return parser.getAST().toStringList().trim();
    }

    @Test
    public void buildsOperatorTrees() throws Exception {
        assertEquals("0", parse("0"));
        assertEquals("( or ( and 0 1 ) ( AND 0 2 ) )", parse("(0 and 1) or (0 AND 2)"));
        assertEquals("( and ( not 1 ) 2 )", parse("not 1 and 2"));
        assertEquals("( or 0 ( and 1 2 ) )", parse("0 or 1 and 2"));
    }

    @Test
    public void refusesBadExpressions() {
        assertThrows(RecognitionException.class, () -> parse("0 and"));
        assertThrows(RecognitionException.class, () -> parse("0 xor 1"));
        assertThrows(TokenStreamException.class, () -> parse("0 # 1"));
    }
}
