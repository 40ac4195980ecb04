package com.ralnoro.swing.visuals.dataselectors;

import com.ralnoro.codepolicy.SASScope;
import com.ralnoro.util.log.CommonLoggerInterface;
import com.ralnoro.util.log.LoggerRepository2;
import com.ralnoro.util.log.log4j.Log4JFactory2;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

/**
 * Collection of utilities created to help with the processing
 * required for creating and maintaining a GUI using Swing.
 *
 * NB!!!!!!!!!!!!!!!
 * All logging messages in this file have been localized.
 * Please, make sure that if you add a new logging message, that you create
 * a corresponding resource bundle entry in Resources.properties.
 * The key of the Resources.porperties entry should be the name of the method
 * appended with either '.log' or '.fmt', depending on where the text is going
 * to be displayed (log or GUI) respectively
 *
 */
@SASScope("ALL")
public class Util {
    /** base key into the Resource Bundle */
    public static final String RB_KEY = "Util.";

    private final static String _rankStatusWithTies = RB.getStringResource(RB_KEY, "localizedRankStatusWithTies.fmt.txt");
    private final static String _rankStatusWithoutTies = RB.getStringResource(RB_KEY, "localizedRankStatusWithoutTies.fmt.txt");
    private final static String _rankStatusByRankNameWithTies = RB.getStringResource(RB_KEY, "localizedRankStatusByRankNameWithTies.fmt.txt");
    private final static String _rankStatusByRankNameWithoutTies = RB.getStringResource(RB_KEY, "localizedRankStatusByRankNameWithoutTies.fmt.txt");
    private final static String _rankStatusByRankNameTiesDoNotApply = RB.getStringResource(RB_KEY, "localizedRankStatusByRankNameTiesDoNotApply.fmt.txt");
    private final static String _basedOnMeasureWithWhereClauses = RB.getStringResource(RB_KEY, "localizedRankBasedOnMeasureWithWhereClauses.fmt.txt");
    private final static String _basedOnMeasureWhereClause = RB.getStringResource(RB_KEY, "localizedRankBasedOnMeasureWhereClause.fmt.txt");

    private static CommonLoggerInterface logger = LoggerRepository2.getLogger(Util.class.getPackage().getName(), new Log4JFactory2());

    private final static int BOTTOM_MASK = 32;
    private final static int SUM_MASK = 8;
    private final static int PERCENT_MASK = 16;
    private final static int BASEDON_MASK = 4;
    private final static int NOTIES_MASK = 1;
    private final static int TIES_MASK = 2;

    // map of localized ranking descriptions and their bitmask qualities
    private final static Map rankingDescriptionsMap = new HashMap();

    private synchronized static void setupRankingDescriptionsMap () {

        if (rankingDescriptionsMap.size() == 0) {
            // add "count"
            rankingDescriptionsMap.put(new Integer(0), "Util.localizedRankStatus.top.count.noBasedOn.tiesDoNotApply.fmt.txt");
            rankingDescriptionsMap.put(new Integer(NOTIES_MASK), "Util.localizedRankStatus.top.count.noBasedOn.noTies.fmt.txt");
            rankingDescriptionsMap.put(new Integer(TIES_MASK), "Util.localizedRankStatus.top.count.noBasedOn.ties.fmt.txt");

            rankingDescriptionsMap.put(new Integer(BASEDON_MASK), "Util.localizedRankStatus.top.count.basedOn.tiesDoNotApply.fmt.txt");
            rankingDescriptionsMap.put(new Integer(BASEDON_MASK | NOTIES_MASK), "Util.localizedRankStatus.top.count.basedOn.noTies.fmt.txt");
            rankingDescriptionsMap.put(new Integer(BASEDON_MASK | TIES_MASK), "Util.localizedRankStatus.top.count.basedOn.ties.fmt.txt");

            // add "sum"
            rankingDescriptionsMap.put(new Integer(SUM_MASK), "Util.localizedRankStatus.top.sum.noBasedOn.tiesDoNotApply.fmt.txt");
            rankingDescriptionsMap.put(new Integer(SUM_MASK | NOTIES_MASK), "Util.localizedRankStatus.top.sum.noBasedOn.noTies.fmt.txt");
            rankingDescriptionsMap.put(new Integer(SUM_MASK | TIES_MASK), "Util.localizedRankStatus.top.sum.noBasedOn.ties.fmt.txt");

            rankingDescriptionsMap.put(new Integer(SUM_MASK | BASEDON_MASK), "Util.localizedRankStatus.top.sum.basedOn.tiesDoNotApply.fmt.txt");
            rankingDescriptionsMap.put(new Integer(SUM_MASK | BASEDON_MASK | NOTIES_MASK), "Util.localizedRankStatus.top.sum.basedOn.noTies.fmt.txt");
            rankingDescriptionsMap.put(new Integer(SUM_MASK | BASEDON_MASK | TIES_MASK), "Util.localizedRankStatus.top.sum.basedOn.ties.fmt.txt");

            // add "percent"
            rankingDescriptionsMap.put(new Integer(PERCENT_MASK), "Util.localizedRankStatus.top.percent.noBasedOn.tiesDoNotApply.fmt.txt");
            rankingDescriptionsMap.put(new Integer(PERCENT_MASK | NOTIES_MASK), "Util.localizedRankStatus.top.percent.noBasedOn.noTies.fmt.txt");
            rankingDescriptionsMap.put(new Integer(PERCENT_MASK | TIES_MASK), "Util.localizedRankStatus.top.percent.noBasedOn.ties.fmt.txt");

            rankingDescriptionsMap.put(new Integer(PERCENT_MASK | BASEDON_MASK), "Util.localizedRankStatus.top.percent.basedOn.tiesDoNotApply.fmt.txt");
            rankingDescriptionsMap.put(new Integer(PERCENT_MASK | BASEDON_MASK | NOTIES_MASK), "Util.localizedRankStatus.top.percent.basedOn.noTies.fmt.txt");
            rankingDescriptionsMap.put(new Integer(PERCENT_MASK | BASEDON_MASK | TIES_MASK), "Util.localizedRankStatus.top.percent.basedOn.ties.fmt.txt");

            // add "count"
            rankingDescriptionsMap.put(new Integer(0 | BOTTOM_MASK), "Util.localizedRankStatus.bottom.count.noBasedOn.tiesDoNotApply.fmt.txt");
            rankingDescriptionsMap.put(new Integer(NOTIES_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.count.noBasedOn.noTies.fmt.txt");
            rankingDescriptionsMap.put(new Integer(TIES_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.count.noBasedOn.ties.fmt.txt");

            rankingDescriptionsMap.put(new Integer(BASEDON_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.count.basedOn.tiesDoNotApply.fmt.txt");
            rankingDescriptionsMap.put(new Integer(BASEDON_MASK | NOTIES_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.count.basedOn.noTies.fmt.txt");
            rankingDescriptionsMap.put(new Integer(BASEDON_MASK | TIES_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.count.basedOn.ties.fmt.txt");

            // add "sum"
            rankingDescriptionsMap.put(new Integer(SUM_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.sum.noBasedOn.tiesDoNotApply.fmt.txt");
            rankingDescriptionsMap.put(new Integer(SUM_MASK | NOTIES_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.sum.noBasedOn.noTies.fmt.txt");
            rankingDescriptionsMap.put(new Integer(SUM_MASK | TIES_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.sum.noBasedOn.ties.fmt.txt");

            rankingDescriptionsMap.put(new Integer(SUM_MASK | BASEDON_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.sum.basedOn.tiesDoNotApply.fmt.txt");
            rankingDescriptionsMap.put(new Integer(SUM_MASK | BASEDON_MASK | NOTIES_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.sum.basedOn.noTies.fmt.txt");
            rankingDescriptionsMap.put(new Integer(SUM_MASK | BASEDON_MASK | TIES_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.sum.basedOn.ties.fmt.txt");

            // add "percent"
            rankingDescriptionsMap.put(new Integer(PERCENT_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.percent.noBasedOn.tiesDoNotApply.fmt.txt");
            rankingDescriptionsMap.put(new Integer(PERCENT_MASK | NOTIES_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.percent.noBasedOn.noTies.fmt.txt");
            rankingDescriptionsMap.put(new Integer(PERCENT_MASK | TIES_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.percent.noBasedOn.ties.fmt.txt");

            rankingDescriptionsMap.put(new Integer(PERCENT_MASK | BASEDON_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.percent.basedOn.tiesDoNotApply.fmt.txt");
            rankingDescriptionsMap.put(new Integer(PERCENT_MASK | BASEDON_MASK | NOTIES_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.percent.basedOn.noTies.fmt.txt");
            rankingDescriptionsMap.put(new Integer(PERCENT_MASK | BASEDON_MASK | TIES_MASK | BOTTOM_MASK), "Util.localizedRankStatus.bottom.percent.basedOn.ties.fmt.txt");
        }
    }

    /**
     * Returns a combo box model containing the key values in the given map.
     *
     * @param map the map containing the key values
     * @return the model
     */
    public static ComboBoxModel getKeysComboModel(Map map){
        DefaultComboBoxModel model = new DefaultComboBoxModel();

        if(map!=null){
            Iterator iterator = map.keySet().iterator();

            while(iterator.hasNext()){
                model.addElement((String)iterator.next());
            }
        }
        else {
          if (logger.isWarnEnabled()) {
              Object[] arguments = {"javax.swing.DefaultComboBoxModel"};
              String message =
                  MessageFormat.format(RB.getStringResource("Util.getKeysComboModel_getValuesComboModel.receivedNullMap.fmt.log",
                                                            Locale.getDefault()),
                                       arguments);
              logger.warn(message);
          }
        }
        return model;
    }

    /**
     * Returns a combo box model containing the corresponding values in the given map.
     *
     * @param map the map containing the values
     * @return the model
     */
    public static ComboBoxModel getValuesComboModel(Map map){
        DefaultComboBoxModel model = new DefaultComboBoxModel();

       if(map!=null){
           Iterator iterator = map.values().iterator();

           while(iterator.hasNext()){
               model.addElement((String)iterator.next());
           }
       }
       else{
           if (logger.isWarnEnabled()) {
               Object[] arguments = {"javax.swing.DefaultComboBoxModel"};
               String message =
                   MessageFormat.format(RB.getStringResource("Util.getKeysComboModel_getValuesComboModel.receivedNullMap.fmt.log",
                                                             Locale.getDefault()),
                                        arguments);
               logger.warn(message);
           }
       }
       return model;
   }

	/**
	 *
	 *
	 * @param rankOrder      top or bottom
	 * @param rankValue      value of the tail
	 * @param rankType       the type of ranking
	 * @param isIncludeTies  whether or not to include Ties
	 * @param byRankName     the name of the rank used for ordering
	 * @return               the formatted String
	 */
    public static String localizeRankStatus(String rankOrder,
                                            int rankValue,
                                            String rankType,
                                            boolean isIncludeTies,
											String byRankName) {
		return localizeRankStatus(rankOrder, rankValue, rankType, isIncludeTies, byRankName, null);
	}

	/**
	 *
	 *
	 * @param rankOrder      top or bottom
	 * @param rankValue      value of the tail
	 * @param rankType       the type of ranking
	 * @param isIncludeTies  whether or not to include Ties
	 * @param byRankName     the name of the rank used for ordering
	 * @param loc            the Locale for which the String will be localized
	 * @return               the formatted String
	 */
    public static String localizeRankStatus(String rankOrder,
											int rankValue,
                                            String rankType,
                                            boolean isIncludeTies,
                                            String byRankName,
											Locale loc) {

        Object[] arguments = null;
        String messageFormat = null;

        if (byRankName != null) {
            arguments = new Object[]{rankOrder, new Integer(rankValue), rankType, byRankName};
            if (isIncludeTies) {
                messageFormat = _rankStatusByRankNameWithTies;
				if (loc != null) {
					messageFormat = RB.getStringResource("Util.", "localizedRankStatusByRankNameWithTies.fmt.txt", loc);
				}
            } else {
                messageFormat = _rankStatusByRankNameWithoutTies;
				if (loc != null) {
					messageFormat = RB.getStringResource("Util.", "localizedRankStatusByRankNameWithoutTies.fmt.txt", loc);
				}
            }
        } else {
            arguments = new Object[]{rankOrder, new Integer(rankValue), rankType};
            if (isIncludeTies) {
                messageFormat = _rankStatusWithTies;
				if (loc != null) {
					messageFormat = RB.getStringResource("Util.", "localizedRankStatusWithTies.fmt.txt", loc);
				}
            } else {
                messageFormat = _rankStatusWithoutTies;
				if (loc != null) {
					messageFormat = RB.getStringResource("Util.", "localizedRankStatusWithoutTies.fmt.txt", loc);
				}
            }
        }
        String localizeRankStatus = MessageFormat.format(messageFormat, arguments);

        return localizeRankStatus;
    }
	/**
	 * Returns a Rank Status description.
	 *
	 * @param rankOrder     top or bottom
	 * @param rankValue     value of the tail
	 * @param rankType      the type of ranking
	 * @param isIncludeTies whether or not to include Ties
	 * @return the formatted String
	 */
	public static String localizeRankStatus(String rankOrder,
											int rankValue,
											String rankType,
											boolean isIncludeTies) {
		return localizeRankStatus(rankOrder, rankValue, rankType, isIncludeTies, null);
	}

	/**
	 *
	 *
	 * @param rankOrder      top or bottom
	 * @param rankValue      value of the tail
	 * @param rankType       the type of ranking
	 * @param isIncludeTies  whether or not to include Ties
	 * @param byRankName     the name of the rank used for ordering
	 * @return               the formatted String
	 */
	public static String localizeRankStatus(String rankOrder,
											int rankValue,
											String rankType,
											String isIncludeTies,
											String byRankName) {
		return localizeRankStatus(rankOrder, rankValue, rankType, isIncludeTies, byRankName, null);
	}

	/**
	 *
	 *
	 * @param rankOrder      top or bottom
	 * @param rankValue      value of the tail
	 * @param rankType       the type of ranking
	 * @param isIncludeTies  whether or not to include Ties
	 * @param byRankName     the name of the rank used for ordering
	 * @param loc            the Locale for which the String will be localized
	 * @return               the formatted String
	 */
	public static String localizeRankStatus(String rankOrder,
											int rankValue,
											String rankType,
											String isIncludeTies,
											String byRankName,
											Locale loc) {

		Object[] arguments = null;
		String messageFormat = null;

		if (byRankName != null && byRankName.length() > 0) {
			arguments = new Object[]{rankOrder, new Integer(rankValue), rankType, byRankName};
			if (isIncludeTies.equalsIgnoreCase("1")) {
				messageFormat = _rankStatusByRankNameWithTies;
				if (loc != null) {
					messageFormat = RB.getStringResource("Util.", "localizedRankStatusByRankNameWithTies.fmt.txt", loc);
				}
			} else if (isIncludeTies.equalsIgnoreCase("0")){
				messageFormat = _rankStatusByRankNameWithoutTies;
				if (loc != null) {
					messageFormat = RB.getStringResource("Util.", "localizedRankStatusByRankNameWithoutTies.fmt.txt", loc);
				}
			} else {
				// Ties do not apply
				messageFormat = _rankStatusByRankNameTiesDoNotApply;
				if (loc != null) {
					messageFormat = RB.getStringResource("Util.", "localizedRankStatusByRankNameTiesDoNotApply.fmt.txt", loc);
				}
			}
		} else {
			arguments = new Object[]{rankOrder, new Integer(rankValue), rankType};
			if (isIncludeTies.equalsIgnoreCase("1")) {
				messageFormat = _rankStatusWithTies;
				if (loc != null) {
					messageFormat = RB.getStringResource("Util.", "localizedRankStatusWithTies.fmt.txt", loc);
				}
			} else {
				messageFormat = _rankStatusWithoutTies;
				if (loc != null) {
					messageFormat = RB.getStringResource("Util.", "localizedRankStatusWithoutTies.fmt.txt", loc);
				}
			}
		}
		String localizeRankStatus = MessageFormat.format(messageFormat, arguments);

		return localizeRankStatus;
	}
	/**
	 *
	 *
	 * @param rankOrder      top or bottom
	 * @param rankValue      value of the tail
	 * @param rankType       the type of ranking
	 * @param isIncludeTies  whether or not to include Ties
	 * @param byRankName     the name of the rank used for ordering
	 * @param loc            the Locale for which the String will be localized
	 * @return               the formatted String
	 */
	@SASScope
	public static String getLocalizedRankStatus(String rankOrder,
											int rankValue,
											String rankType,
											String isIncludeTies,
											String byRankName,
                                            Locale loc) {

		String localizedRankStatus = null;

		if (!"T".equals(rankOrder) && !"B".equals(rankOrder)) {
			if (logger.isErrorEnabled()) {
				Object[] arguments = new Object[] {"rankOrder", "com.ralnoro.dataselectors.ranking.RankingSelectorComponents.TOP_RANKING" + " " + "com.ralnoro.dataselectors.ranking.RankingSelectorComponents.BOTTOM_RANKING", String.valueOf(localizedRankStatus)};
				String message =
					MessageFormat.format(RB.getStringResource("Util.getLocalizedRankStatus.invalidParameter.fmt.log",
					loc == null ? Locale.getDefault() : loc), arguments);
				logger.error(message);
			}
			return localizedRankStatus;
		}

		if (rankValue < 0) {
			if (logger.isErrorEnabled()) {
				Object[] arguments = new Object[] {"rankValue", String.valueOf(localizedRankStatus)};
				String message =
					MessageFormat.format(RB.getStringResource("Util.getLocalizedRankStatus.notPositiveParameter.fmt.log",
					loc == null ? Locale.getDefault() : loc), arguments);
				logger.error(message);
			}
			return localizedRankStatus;
		}

		if (!"C".equals(rankType) && !"S".equals(rankType) && !"P".equals(rankType)) {
			if (logger.isErrorEnabled()) {
				Object[] arguments = new Object[] {"rankType", "com.ralnoro.dataselectors.ranking.RankingSelectorComponents.COUNT" + " " + "com.ralnoro.dataselectors.ranking.RankingSelectorComponents.SUM" + " " + "com.ralnoro.dataselectors.ranking.RankingSelectorComponents.PERCENT", String.valueOf(localizedRankStatus)};
				String message =
					MessageFormat.format(RB.getStringResource("Util.getLocalizedRankStatus.invalidParameter.fmt.log",
					loc == null ? Locale.getDefault() : loc), arguments);
				logger.error(message);
			}
			return localizedRankStatus;
		}

		if (!"2".equals(isIncludeTies) && !"0".equals(isIncludeTies) && !"1".equals(isIncludeTies)) {
			if (logger.isErrorEnabled()) {
				Object[] arguments = new Object[] {"isIncludeTies", "com.ralnoro.dataselectors.ranking.RankingSelectorComponents.TIES_NOT_APPLICABLE" + " " + "com.ralnoro.dataselectors.ranking.RankingSelectorComponents.NOT_INCLUDE_TIES" + " " + "com.ralnoro.dataselectors.ranking.RankingSelectorComponents.INCLUDE_TIES", String.valueOf(localizedRankStatus)};
				String message =
					MessageFormat.format(RB.getStringResource("Util.getLocalizedRankStatus.invalidParameter.fmt.log",
					loc == null ? Locale.getDefault() : loc), arguments);
				logger.error(message);
			}
			return localizedRankStatus;
		}

		int flags = 0;

		setupRankingDescriptionsMap();

		if ("B".equals(rankOrder)) {
			flags |= BOTTOM_MASK;
		}

		if ("S".equals(rankType)) {
			flags |= SUM_MASK;
		} else if ("P".equals(rankType)) {
			flags |= PERCENT_MASK;
		} else {
			// count
		}

		if ("0".equals(isIncludeTies)) {
			flags |= NOTIES_MASK;
		} else if ("1".equals(isIncludeTies)) {
			flags |= TIES_MASK;
		} else {
			// ties do not apply
		}

		if (byRankName != null && byRankName.length() > 0) {
			flags |= BASEDON_MASK;
		}

		String formatName = (String)rankingDescriptionsMap.get(new Integer(flags));
		String format = null;
		if (formatName != null) {
			if (loc == null) {
				// fall back to default locale
				loc = Locale.getDefault();
			}
			format = RB.getStringResource(formatName, loc);
		}
		if (format != null) {
			Object[] arguments = new Object[]{new Integer(rankValue), byRankName};
			localizedRankStatus = MessageFormat.format(format, arguments);
		}

		return localizedRankStatus;
	}

	/**
     * Returns a Based on measure description.
	 *
	 * @param measureDesc       the description of the measure
	 * @param whereClauses      an array of where clause strings
	 * @return                  the formatted String
	 */
	public static String localizeBasedOnMeasureDesc(String measureDesc,
													String[] whereClauses) {
		return localizeBasedOnMeasureDesc(measureDesc, whereClauses, null);
	}

	/**
	 *
	 *
	 * @param measureDesc       the description of the measure
	 * @param whereClauses      an array of where clause strings
	 * @param loc               the Locale for which the String will be localized
	 * @return                  the formatted String
	 */
    public static String localizeBasedOnMeasureDesc(String measureDesc,
													String[] whereClauses,
													Locale loc) {
		String localizedBasedOnMeasureDesc = null;
		if (measureDesc != null && whereClauses != null) {
			Object[] arguments = null;
			arguments = new Object[6];
			arguments[0] = measureDesc;
			// fill whereClauses one by one
			for (int i = 0; i < 5; i++) { // maximum whereClause count is 5
				if (i < whereClauses.length) {
					arguments[i + 1] = whereClauses[i];
				} else {
					arguments[i + 1] = "";
				}
			}
            String messageFormat = _basedOnMeasureWithWhereClauses;
			if (loc != null) {
				messageFormat = RB.getStringResource("Util.", "localizedRankBasedOnMeasureWithWhereClauses.fmt.txt", loc);
			}
            localizedBasedOnMeasureDesc = MessageFormat.format(messageFormat, arguments);
		} else {
		if (logger.isWarnEnabled()) {
				Object[] arguments = new Object[] {String.valueOf(localizedBasedOnMeasureDesc)};
				String message =
					MessageFormat.format(RB.getStringResource("Util.localizeBasedOnMeasureDesc.nullParameter.fmt.log",
					loc == null ? Locale.getDefault() : loc), arguments);
				logger.warn(message);
			}
		}

		return localizedBasedOnMeasureDesc;
    }

	/**
	 * Returns a localized String for the specified item and its where clause.
	 *
	 * @param dataItemDescription       the description of the measure
	 * @param whereClauseDescription    the whereClause description
	 * @return                          the formatted String
	 */
    public static String localizeWhereClause(String dataItemDescription,
											 String whereClauseDescription) {
		return localizeWhereClause(dataItemDescription, whereClauseDescription, null);
	}

	/**
	 * Returns a localized String for the specified item and its where clause.
	 *
	 * @param dataItemDescription       the description of the measure
	 * @param whereClauseDescription    the whereClause description
 	 * @param loc                       the Locale for which the String will be localized
	 * @return                          the formatted String
	 */
	public static String localizeWhereClause(String dataItemDescription,
											 String whereClauseDescription,
											 Locale loc) {
		String localizedBasedOnMeasureWhereClause = null;
		if (dataItemDescription != null && whereClauseDescription != null) {
			Object[] arguments = {dataItemDescription, whereClauseDescription};
            String messageFormat = _basedOnMeasureWhereClause;
			if (loc != null) {
				messageFormat = RB.getStringResource("Util.", "localizedRankBasedOnMeasureWhereClause.fmt.txt", loc);
			}
            localizedBasedOnMeasureWhereClause = MessageFormat.format(messageFormat, arguments);
		} else {
		if (logger.isWarnEnabled()) {
				Object[] arguments = new Object[] {String.valueOf(localizedBasedOnMeasureWhereClause)};
				String message =
					MessageFormat.format(RB.getStringResource("Util.localizeWhereClause.nullParameter.fmt.log",
					loc == null ? Locale.getDefault() : loc), arguments);
				logger.warn(message);
			}
		}

		return localizedBasedOnMeasureWhereClause;
    }
}
