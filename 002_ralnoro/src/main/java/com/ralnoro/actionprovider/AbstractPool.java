package com.ralnoro.actionprovider;

import com.ralnoro.codepolicy.SASScope;

import java.util.IdentityHashMap;
import java.util.Stack;

/**
 * A pool of objects used to minimize repeated object creation.
 * 
 * Objects are not sychronized against; meaning they may be in use
 * by another thread when another thread acquires the same object.
 * Pool is thread safe.  Objects are resused in a last on, first use manner.
 * 
 * 
 */
@SASScope
public abstract class AbstractPool
{
    static final String RB_KEY = "AbstractPool.";
	
	private static final int DEFAULT_MAX_SIZE = 20;
	/** special debug mode for finding out if a duplicate was returned to the pool */
	public static boolean DEBUG_DETECT_DUPLICATES = false;
	private Stack _pool = new Stack();
	
	private IdentityHashMap _duplicateCheckMap;
	
	private int _maxInPool;
	private int _allocSize;	
	private String _name;
		
	private int _getFromPool = 0;
	private int _getEmptyPool = 0;
	private int _returnAccepted = 0;
	private int _returnRejectFull = 0;
	private int _returnRejectClass = 0;
	private int _returnRejectNull = 0;	
	
	/** 
	 * Constructor for the abstract pool
	 * @param name used for tracking/debugging purposes
	 */
	protected AbstractPool( String name )
	{
		_name = name;
		
		setMaxSize( DEFAULT_MAX_SIZE );
	}
	
	/**
	 * Set the maximum size of the pool
	 * @param max int must be greater than zero.
	 */
	protected final void setMaxSize( int max )
	{
		if ( max < 1 )
		{
            throw new IllegalArgumentException
                (RB.getStringResource(RB_KEY, "maxMinSize.txt") );
		}
		_maxInPool = max;
		_allocSize = Math.min(10,Math.max(2, _maxInPool/4));		
	}	
	
    /***
     * sanitize the object that is coming back( such as reseting state ).
     * 
     * if exception occurs, let CLASS flow up out of call.
     * @param obj
     */
    protected abstract void sanitize(Object obj);
    
    /**
     * Create a new object to be used with the pool.
     * If null is returned, a null will be added to the Pool.
     */
    protected abstract Object createNewObj();
    
    /**
     * Returns true if this object is sane to return to the POOL.<br>
     * Used by the Pool framework to help test for bugs. 
     * <p>
     * If the subclass is known to be in a bad state then this should be returning false often the issue
     * is incorrect sub-class definition or attempting to return objects that could be used in a 
     * multi-threaded environment.
     * <p>
     * The Object to be returned is also pass in.
     * @param obj Object to be returned to the POOL (class only)
     */
    protected abstract boolean isClassAcceptable(Object obj);	
    
    /** returns an object that can be used.
     * <p>
     *  caller should cast object to proper type.
     */ 
    protected Object getObj()
	{
        Object rval; 
		synchronized(_pool)
		{
            ensurePoolIsCharged(); // make a new pool, if we're empty...
			rval = _pool.pop();
		}
        
        /* non-synchronized call to create object */
        if ( rval == null )
        {
            rval = createNewObj();
        }
        
		if (DEBUG_DETECT_DUPLICATES)
		{
			getDuplicateMap().remove(rval);
		}		
		
		return rval;
	}
	
    /** returns the object to the pool.
     *<p>
     * Does NOT somehow tracks the object that is being returned is really in use by the caller
     * (which by the very nature of the pool would allow multiuse of object by
     * multiple users at the same time ).
     *<p>
     * Still, you return an object that someone else may be using.
     * returnObj also calls sanitize on the object so that it is ready for next use.  This calls
     * the object to be pushed back into service in a pristine state.  The objects will
     * be used again and again with no discernibe difference when used the first time.
     * @param obj 
     */
    protected void returnObj( Object obj )
        throws IllegalStateException
    {        
        if ( obj == null )
        {
            _returnRejectNull++;
            return;
        }
        
        // make sure we don't have a duplicate...
        doDuplicateCheckIfNecessary(obj);
        
        try
        {
            sanitize(obj);
            
            synchronized(_pool)
            {
            	if ( _pool.size() < _maxInPool )
            	{
            		if ( isClassAcceptable(obj) == true )
            		{
            			_returnAccepted++;
            			_pool.push(obj);
            		}
            		else
            		{
            			_returnRejectClass++;
            		}
            	}
            	else
            	{
            		_returnRejectFull++;
            	}
            }
        }
        catch( RuntimeException sse )
        {
        	_returnRejectClass++;
        }
    }	
	
    private IdentityHashMap getDuplicateMap()
    {
        if ( _duplicateCheckMap == null )
        {
            System.out.println(
                    "**\n" +
                    "** SPECIAL DEBUG MODE FOR AbstractPool("+_name+")\n**");
            _duplicateCheckMap = new IdentityHashMap(101);
        }
        return _duplicateCheckMap;
    }
    
    private void doDuplicateCheckIfNecessary(Object obj)
        throws IllegalStateException
    {
        if ( DEBUG_DETECT_DUPLICATES )
        {
            Object oldValue = getDuplicateMap().put(obj, obj);
            if ( oldValue != null )
            {
	        	// stop this in debug mode as soon as possible...
	        	IllegalStateException e = new IllegalStateException(
	        		    "**\n" +
	        		    "** CODE ERROR USING AbstractPool\n" +
	        		    "**\n" +
	        		    "**Duplicate returned detected("+obj+")\n" +
	        		    "POOL toString -> ("+this+")" );
	        	
	        	e.printStackTrace(System.out);
	        	throw e;
	        }        	
        }
    }
    
	// last on, first off
    
    private void ensurePoolIsCharged()
	{
		if ( _pool.isEmpty() )
		{
			_getEmptyPool++;
			
			// charge up the pool with newly created objects.
			for( int i = 0; i < _allocSize; i++ )
			{
				_pool.push(createNewObj());
			}
		}
		else
		{
			_getFromPool++;
		}
	}
		
	/**
	 * overridden version of toString to get a quick prettyfied
	 * version of an instance of the class.  Subclass may
	 * attached additional information about
	 * the object.
	 *
	 * @return String representing the object.
	 */
	@Override
    public String toString()
	{
		return 
			_name + " Stats: max size("+_maxInPool+")" +
			", current size ("+_pool.size()+")" +
			"\n\t get from pool("+_getFromPool+")" +
			", get empty pool("+_getEmptyPool+")" +
			",\n\t return accepted("+_returnAccepted+")" +
			", return reject full("+_returnRejectFull+")" +
			",\n\t return reject class("+_returnRejectClass+")" +
			", return reject null("+_returnRejectNull+").";
	}
}
