package com.ralnoro.util.xmlpersist;

import com.ralnoro.util.log.LoggerFactoryInterface;

/**
 * The state of one reading of prompt objects from XML; the prompt XML form needs nothing from it
 * (see com.ralnoro.prompts.PromptUtil.newObjectFromXML).
 */
public class PromptsReadingContext
{
    public PromptsReadingContext(LoggerFactoryInterface loggerFactory)
    {
    }
}
