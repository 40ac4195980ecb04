// Stand-in for the ArcGIS Server Java API (a map server and renderer that can't be had here).
// The where clauses of query filters and definition expressions: comparisons (= <> != < <= > >=) of
// fields and literals ('text' with '' for a quote, numbers), [NOT] IN (...), [NOT] LIKE with % and _,
// [NOT] BETWEEN ... AND ..., IS [NOT] NULL, joined by AND, OR, NOT and parentheses. Field names are
// matched without regard to case and may be quoted as "name" or [name]. A null or empty clause passes all.
package com.esri.arcgis.geodatabase;

import com.esri.arcgis.interop.AutomationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class WhereClause
{
	private interface Node
	{
		Boolean eval(IFeature f) throws IOException;
	}

	private interface Value
	{
		Object get(IFeature f) throws IOException;
	}

	private final Node m_root;
	private final String m_text;
	private final List<String> m_tokens = new ArrayList<String>();
	private int m_pos;

	private WhereClause(String text) throws AutomationException
	{
		m_text = text;
		tokenize(text);
		m_root = m_tokens.isEmpty() ? null : parseOr();
		if (m_pos < m_tokens.size())
		{
			throw error("unexpected " + m_tokens.get(m_pos));
		}
	}

	public static WhereClause parse(String text) throws AutomationException
	{
		return new WhereClause(text == null ? "" : text);
	}

	public boolean matches(IFeature feature) throws IOException
	{
		return m_root == null || Boolean.TRUE.equals(m_root.eval(feature));
	}

	// ---- tokens: quoted strings keep their quote, quoted names become "\"name", the rest as written ----

	private void tokenize(String s) throws AutomationException
	{
		int i = 0;
		while (i < s.length())
		{
			char c = s.charAt(i);
			if (Character.isWhitespace(c))
			{
				i++;
			}
			else if (c == '\'')
			{
				StringBuilder sb = new StringBuilder("'");
				for (i++;; i++)
				{
					if (i >= s.length())
					{
						throw error("unterminated string");
					}
					if (s.charAt(i) == '\'')
					{
						if (i + 1 < s.length() && s.charAt(i + 1) == '\'')
						{
							sb.append('\'');
							i++;
						}
						else
						{
							break;
						}
					}
					else
					{
						sb.append(s.charAt(i));
					}
				}
				i++;
				m_tokens.add(sb.toString());
			}
			else if (c == '"' || c == '[')
			{
				int end = s.indexOf(c == '"' ? '"' : ']', i + 1);
				if (end == -1)
				{
					throw error("unterminated name");
				}
				m_tokens.add("\"" + s.substring(i + 1, end));
				i = end + 1;
			}
			else if (Character.isLetterOrDigit(c) || c == '_' || c == '.')
			{
				int start = i;
				while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || "_.".indexOf(s.charAt(i)) != -1
						|| ((s.charAt(i) == '+' || s.charAt(i) == '-') && s.substring(start, i).matches("[0-9.]+[eE]"))))
				{
					i++;
				}
				m_tokens.add(s.substring(start, i));
			}
			else if (s.startsWith("<>", i) || s.startsWith("!=", i) || s.startsWith("<=", i) || s.startsWith(">=", i))
			{
				m_tokens.add(s.substring(i, i + 2));
				i += 2;
			}
			else if ("=<>(),-".indexOf(c) != -1)
			{
				m_tokens.add(String.valueOf(c));
				i++;
			}
			else
			{
				throw error("unexpected character " + c);
			}
		}
	}

	private static boolean isNumber(String s)
	{
		try
		{
			Double.parseDouble(s);
			return !s.endsWith("d") && !s.endsWith("D") && !s.endsWith("f") && !s.endsWith("F");
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	private AutomationException error(String what)
	{
		return new AutomationException("An invalid SQL statement was used (" + what + "): " + m_text);
	}

	private String peek()
	{
		return m_pos < m_tokens.size() ? m_tokens.get(m_pos) : "";
	}

	private boolean accept(String word)
	{
		if (peek().equalsIgnoreCase(word))
		{
			m_pos++;
			return true;
		}
		return false;
	}

	private void expect(String word) throws AutomationException
	{
		if (!accept(word))
		{
			throw error("expected " + word + " at " + (peek().length() == 0 ? "end" : peek()));
		}
	}

	// ---- grammar ----

	private Node parseOr() throws AutomationException
	{
		final Node left = parseAnd();
		if (!accept("OR"))
		{
			return left;
		}
		return junction(left, parseOr(), Boolean.TRUE);
	}

	private Node parseAnd() throws AutomationException
	{
		final Node left = parseNot();
		if (!accept("AND"))
		{
			return left;
		}
		return junction(left, parseAnd(), Boolean.FALSE);
	}

	/**
	 * SQL's three-valued OR (dominant TRUE) or AND (dominant FALSE): a side
	 * that is the dominant value decides, else an unknown side makes it unknown.
	 */
	private static Node junction(final Node left, final Node right, final Boolean dominant)
	{
		return new Node()
		{
			public Boolean eval(IFeature f) throws IOException
			{
				Boolean a = left.eval(f), b = right.eval(f);
				if (dominant.equals(a) || dominant.equals(b))
				{
					return dominant;
				}
				return a == null || b == null ? null : Boolean.valueOf(!dominant.booleanValue());
			}
		};
	}

	private Node parseNot() throws AutomationException
	{
		if (accept("NOT"))
		{
			return not(parseNot());
		}
		if (accept("("))
		{
			Node n = parseOr();
			expect(")");
			return n;
		}
		return parsePredicate();
	}

	private static Node not(final Node n)
	{
		return new Node()
		{
			public Boolean eval(IFeature f) throws IOException
			{
				Boolean b = n.eval(f);
				return b == null ? null : Boolean.valueOf(!b);
			}
		};
	}

	private Node parsePredicate() throws AutomationException
	{
		final Value left = parseValue();
		if (accept("IS"))
		{
			final boolean negate = accept("NOT");
			expect("NULL");
			return new Node()
			{
				public Boolean eval(IFeature f) throws IOException
				{
					return (left.get(f) == null) != negate;
				}
			};
		}
		boolean negate = accept("NOT");
		Node n;
		if (accept("IN"))
		{
			expect("(");
			final List<Value> list = new ArrayList<Value>();
			do
			{
				list.add(parseValue());
			}
			while (accept(","));
			expect(")");
			n = new Node()
			{
				public Boolean eval(IFeature f) throws IOException
				{
					Object v = left.get(f);
					Boolean result = Boolean.FALSE;
					for (Value item : list)
					{
						Integer c = compare(v, item.get(f));
						if (c == null)
						{
							result = null;
						}
						else if (c == 0)
						{
							return Boolean.TRUE;
						}
					}
					return result;
				}
			};
		}
		else if (accept("LIKE"))
		{
			final Value pattern = parseValue();
			n = new Node()
			{
				public Boolean eval(IFeature f) throws IOException
				{
					Object v = left.get(f), p = pattern.get(f);
					return v == null || p == null ? null : Boolean.valueOf(like(Feature.toText(v), p.toString()));
				}
			};
		}
		else if (accept("BETWEEN"))
		{
			final Value low = parseValue();
			expect("AND");
			final Value high = parseValue();
			n = new Node()
			{
				public Boolean eval(IFeature f) throws IOException
				{
					Object v = left.get(f);
					Integer a = compare(v, low.get(f)), b = compare(v, high.get(f));
					return a == null || b == null ? null : Boolean.valueOf(a >= 0 && b <= 0);
				}
			};
		}
		else if (!negate && peek().matches("=|<>|!=|<|<=|>|>="))
		{
			final String op = m_tokens.get(m_pos++);
			final Value right = parseValue();
			n = new Node()
			{
				public Boolean eval(IFeature f) throws IOException
				{
					Integer c = compare(left.get(f), right.get(f));
					if (c == null)
					{
						return null;
					}
					if (op.equals("="))
					{
						return c == 0;
					}
					if (op.equals("<>") || op.equals("!="))
					{
						return c != 0;
					}
					return op.equals("<") ? c < 0 : op.equals("<=") ? c <= 0 : op.equals(">") ? c > 0 : c >= 0;
				}
			};
		}
		else
		{
			throw error("expected a comparison at " + (peek().length() == 0 ? "end" : peek()));
		}
		return negate ? not(n) : n;
	}

	private Value parseValue() throws AutomationException
	{
		String tok = peek();
		if (tok.length() == 0)
		{
			throw error("missing value at end");
		}
		m_pos++;
		boolean minus = tok.equals("-");
		if (minus)
		{
			tok = peek();
			m_pos++;
		}
		if (isNumber(tok) && Character.isDigit(tok.charAt(0)) || (tok.startsWith(".") && isNumber(tok)))
		{
			final Double d = Double.valueOf(minus ? "-" + tok : tok);
			return new Value()
			{
				public Object get(IFeature f)
				{
					return d;
				}
			};
		}
		if (minus)
		{
			throw error("expected a number after -");
		}
		if (tok.startsWith("'"))
		{
			final String s = tok.substring(1);
			return new Value()
			{
				public Object get(IFeature f)
				{
					return s;
				}
			};
		}
		if (tok.equalsIgnoreCase("NULL"))
		{
			return new Value()
			{
				public Object get(IFeature f)
				{
					return null;
				}
			};
		}
		if (tok.matches("\"?[A-Za-z_].*") && !tok.matches("(?i)AND|OR|NOT|IN|LIKE|IS|BETWEEN"))
		{
			final String name = tok.startsWith("\"") ? tok.substring(1) : tok;
			return new Value()
			{
				public Object get(IFeature f) throws IOException
				{
					int i = f.getFields().findField(name);
					if (i == -1)
					{
						throw error("no field " + name);
					}
					return f.getValue(i);
				}
			};
		}
		throw error("unexpected " + tok);
	}

	// ---- evaluation ----

	/** Numbers compare as numbers (text that reads as a number too), the rest as text; null when either is null. */
	private static Integer compare(Object a, Object b)
	{
		if (a == null || b == null)
		{
			return null;
		}
		if (a instanceof Number || b instanceof Number)
		{
			Double x = toDouble(a), y = toDouble(b);
			if (x != null && y != null)
			{
				return Double.compare(x, y);
			}
		}
		return Integer.signum(Feature.toText(a).compareTo(Feature.toText(b)));
	}

	private static Double toDouble(Object o)
	{
		if (o instanceof Number)
		{
			return ((Number) o).doubleValue();
		}
		try
		{
			return Double.valueOf(o.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	private static boolean like(String value, String pattern)
	{
		StringBuilder re = new StringBuilder();
		for (char c : pattern.toCharArray())
		{
			re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(value).matches();
	}
}
