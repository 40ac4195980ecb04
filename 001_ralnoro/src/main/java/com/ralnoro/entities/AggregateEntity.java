package com.ralnoro.entities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Joins several entities into one: an attribute is read from the first entity
 * (in the order added) that has it, and set on that entity, or on the first
 * entity when none has it.
 */
public class AggregateEntity
{
    /** entity to its id, in the order added */
    private final Map m_entities = Collections.synchronizedMap(new LinkedHashMap());
    private final EntityInterface m_view = new View();

    public AggregateEntity()
    {
    }

    /** Adds an entity, after those already added; null is ignored. */
    public void addEntity(EntityInterface entity, String id)
    {
        if (entity != null)
            m_entities.put(entity, id);
    }

    public void removeEntity(EntityInterface entity)
    {
        m_entities.remove(entity);
    }

    /** The entities, in order, mapped to their ids; a copy. */
    public Map getEntities()
    {
        synchronized (m_entities)
        {
            return new LinkedHashMap(m_entities);
        }
    }

    /** The joined entity. */
    public EntityInterface getEntityInterface()
    {
        return m_view;
    }

    private List entities()
    {
        synchronized (m_entities)
        {
            return new ArrayList(m_entities.keySet());
        }
    }

    private EntityInterface holder(String name)
    {
        List list = entities();
        for (int i = 0; i < list.size(); i++)
        {
            EntityInterface e = (EntityInterface) list.get(i);
            if (e.containsAttributeNamed(name))
                return e;
        }
        return null;
    }

    private final class View implements EntityInterface
    {
        public Object getAttribute(String name)
        {
            EntityInterface e = holder(name);
            if (e == null)
                throw new NoSuchElementException(name);
            return e.getAttribute(name);
        }

        public void setAttribute(String name, Object value) throws AttributeSetException
        {
            EntityInterface e = holder(name);
            if (e == null)
            {
                List list = entities();
                if (list.isEmpty())
                    throw new AttributeSetException("No entity to hold attribute " + name);
                e = (EntityInterface) list.get(0);
            }
            e.setAttribute(name, value);
        }

        public boolean containsAttributeNamed(String name)
        {
            return holder(name) != null;
        }

        public void removeAttribute(String name)
        {
            List list = entities();
            for (int i = 0; i < list.size(); i++)
                ((EntityInterface) list.get(i)).removeAttribute(name);
        }
    }
}
