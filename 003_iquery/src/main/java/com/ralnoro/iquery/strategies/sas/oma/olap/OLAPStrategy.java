/*
 * Turns a data selection over an OLAP cube into an execution block of MDX instructions.
 * createInstructions first checks the cube, its name, the user's read access to the owning
 * information map and the selection's validity, failing with a GenerationException at the first
 * problem. It then opens the cube's connection and asks the server for its version. A version
 * starting with the configured prefix takes the full path: stored process, metadata interface,
 * parent prefilter and prompt roots. Any other version builds the generator without server
 * metadata. Metadata interfaces and OLAP values taken in the full path are released in its finally
 * block.
 */
package com.ralnoro.iquery.strategies.sas.oma.olap;

import com.ralnoro.entities.EntityInterface;
import com.ralnoro.iom.SASIOMCommon.IServerStatus;
import com.ralnoro.iom.SASIOMCommon.IServerStatusHelper;
import com.ralnoro.iom.SASIOMDefs.GenericError;
import com.ralnoro.iom.SASIOMDefs.StringSeqHolder;
import com.ralnoro.iquery.IQueryServicesException;
import com.ralnoro.iquery.dataretrieval.DataRetrievalException;
import com.ralnoro.iquery.dataretrieval.RetrievalPolicy;
import com.ralnoro.iquery.dataretrieval.StoredProcessHandler;
import com.ralnoro.iquery.dataretrieval.StrategyInterface;
import com.ralnoro.iquery.dataservices.IQDataServicesResourceBundle;
import com.ralnoro.iquery.execution.OLAPConnectionResource;
import com.ralnoro.iquery.execution.instructions.ExecutionBlock;
import com.ralnoro.iquery.execution.instructions.ExecutionInstructionInterface;
import com.ralnoro.iquery.execution.instructions.StoredProcessInstruction;
import com.ralnoro.iquery.generation2.GenerationException;
import com.ralnoro.iquery.intelligentquery.IntelligentQueryException;
import com.ralnoro.iquery.metadata.MetadataException;
import com.ralnoro.iquery.metadata.business.BriefInformationMap;
import com.ralnoro.iquery.metadata.business.BusinessModel;
import com.ralnoro.iquery.metadata.business.BusinessQuery;
import com.ralnoro.iquery.metadata.business.DataSelection;
import com.ralnoro.iquery.metadata.business.DataSourceCube;
import com.ralnoro.iquery.metadata.business.Reason;
import com.ralnoro.iquery.metadata.business.impl.InformationMapImpl;
import com.ralnoro.iquery.strategies.sas.oma.AbstractStrategy;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.MDXGenerationUtil;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.MDXGeneration;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPConnectionInfoUtil;
import com.ralnoro.iquery.strategies.sas.oma.olap.util.OLAPValues;
import com.ralnoro.iquery.strategies.sas.oma.olapv2.PreFilterDLLGeneration;
import com.ralnoro.iquery.util.BusinessQueryOLAPUtil;
import com.ralnoro.iquery.util.Logger;
import com.ralnoro.iquery.util.impl.ArrayMessageFormatter;
import com.ralnoro.iquery.util.impl.MessageFormatter;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.storage.olap.MetadataInterface;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A strategy for generating an OLAP-based instruction set.
 */
public class OLAPStrategy extends AbstractStrategy implements StrategyInterface
{

  /**
   * Serves two roles: it is the version assumed when the server reports none or the status call
   * fails, and it is the prefix a reported version must start with to take the metadata-backed
   * generation path.
   */
  private static final String VERSION_NEW_MDXGENERATION_BEGAN = "9.02";

  /**
   * Returns the nearest InformationMapImpl, checking the model itself first and then each
   * ancestor; returns null when no model in the chain is one.
   */
  private InformationMapImpl getInformationMap( BusinessModel businessModel )
  {
    InformationMapImpl informationMap = null;
    if( businessModel instanceof InformationMapImpl )
    {
      informationMap = ( InformationMapImpl ) businessModel;
    }
    else
    {
      // Only reached when the model itself is not an information map, so the search begins one
      // level up.
      BusinessModel parent = businessModel.getParentBusinessModel();

      while( parent != null )
      {
        if( parent instanceof InformationMapImpl )
        {
          informationMap = ( InformationMapImpl ) parent;
          // Clearing parent ends the loop at the first match, so the nearest ancestor wins over
          // any higher one.
          parent = null;
        }
        else
        {
          parent = parent.getParentBusinessModel();
        }
      }
    }

    return informationMap;
  }

  /**
   * Holds no state of its own; any setup comes from AbstractStrategy.
   */
  public OLAPStrategy() throws DataRetrievalException
  {
  }

  /**
   * Every check runs before the connection is opened, so a bad cube, a missing name, denied access
   * or an invalid selection fails without touching the server. The returned block holds at most
   * two instructions: an optional stored process, then the MDX.
   */
  public ExecutionInstructionInterface createInstructions( DataSelection model, EntityInterface entity )
      throws GenerationException
  {
    // Initial method section to get cube and check validity of request.

    // Get the main cube for the Information Map
    DataSourceCube dataCube = OLAPConnectionInfoUtil.getCube( model );
    // A non-empty list means the cube cannot be used; the reasons are attached to the exception so
    // callers can inspect them, not just read the message.
    List reasonsForCube = dataCube.getReasonsUnusable();
    if( reasonsForCube.size() > 0 )
    {
      // Error in detecting cube
      // log errors and get out now.
      MessageFormatter baseMessage = IQDataServicesResourceBundle.getMessageFormatter( "OLAPConnectionInfoUtilBadDataSource.txt" );
      MessageFormatter reasonListFormatter = Reason.getMessageFormatter( baseMessage,
                                                                         reasonsForCube,
                                                                         false );
      GenerationException e = new GenerationException( reasonListFormatter );
      e.setReasons( reasonsForCube );
      throw e;
    }

    String cubeName = null;
    PreFilterDLLGeneration prefilter = null;
    try
    {
      // A MetadataException here and a null name below both fail with the cube's text plus the
      // bad-data-source message; only the first keeps the cause.
      cubeName = dataCube.getCubeName();
    }
    catch( MetadataException me )
    {
      Object msgArgs2[] = new Object[]
                          {
                          dataCube.toString(),
                          IQDataServicesResourceBundle.getStringResource( "OLAPConnectionInfoUtilBadDataSource.txt" )
      };
      ArrayMessageFormatter msF = new ArrayMessageFormatter( 2, msgArgs2 );
      GenerationException e = new GenerationException( msF, me );
      throw e;

    }
    if( cubeName == null )
    {
      Object msgArgs2[] = new Object[]
                          {
                          dataCube.toString(),
                          IQDataServicesResourceBundle.getStringResource( "OLAPConnectionInfoUtilBadDataSource.txt" )
      };
      ArrayMessageFormatter msF = new ArrayMessageFormatter( 2, msgArgs2 );
      GenerationException e = new GenerationException( msF );
      throw e;
    }

    // Determine who can open the map, then see if it is open to the user
    // requesting it.
    determineMapAccessible( model );

    // Check if everything in the main Information Map is still valid
    // for this data selection to be able to generate valid queries.
    List reasons = model.getReasonsNotValid();
    // These reasons are attached to the thrown exception as well as logged.
    if( reasons.size() > 0 )
    {
      // Log each reason before failing.
      Iterator iterator = reasons.iterator();
      while( iterator.hasNext() )
      {
        Reason reason = ( Reason ) iterator.next();
        String reasonMessage = reason.getReasonString();
        Logger.error( reasonMessage, this );
      }
      MessageFormatter baseMessage = IQDataServicesResourceBundle.getMessageFormatter( "SQLGeneration.checkValid.invalid.txt" );
      MessageFormatter reasonListFormatter = Reason.getMessageFormatter( baseMessage,
                                                                         reasons,
                                                                         false );

      GenerationException e = new GenerationException( reasonListFormatter );
      e.setReasons( reasons );
      throw e;
    }

    ExecutionBlock block = new ExecutionBlock();

    OLAPConnectionResource olapConnection = null;

    try
    {
      // A null connection and a services exception from this block both end generation, the latter
      // keeping its localized message.
      olapConnection = OLAPConnectionInfoUtil.getConnection( model );
      if( olapConnection == null )
      {
        GenerationException e = new GenerationException( IQDataServicesResourceBundle.getStringResource( "OLAPConnectionInfoUtilBadDataSource.txt" ) );
        throw e;
      }

      // Check if old unused connections exist.
      olapConnection.closeUnusedConnectionObjects( cubeName );

    }
    catch( IQueryServicesException e1 )
    {
      throw new GenerationException( e1, e1.getLocalizedMessage() );
    }

    // The server version decides which MDX generator is used.
    String version = VERSION_NEW_MDXGENERATION_BEGAN;
    // The CORBA object is narrowed to the server-status interface; the first string it reports is
    // taken as the version.
    org.omg.CORBA.Object corbaObject = olapConnection.getObject();
    try
    {
      IServerStatus isHelper = IServerStatusHelper.narrow( corbaObject );
      StringSeqHolder holderInfo = new StringSeqHolder();
      isHelper.ServerStatusGetInfo( holderInfo );
      String[] holderString = holderInfo.value;
      // An empty info array leaves the default version in place, which selects the metadata-backed
      // path.
      if( holderString.length > 0 )
      {
        version = holderString[0];
      }
    }
    catch( GenericError e )
    {
      Object msgArgs2[] = new Object[]
                          {
                          cubeName,
                          e.getLocalizedMessage(),
                          IQDataServicesResourceBundle.getStringResource( "OLAPStrategyRemoteExceptionGetServVer.txt" )
      };
      ArrayMessageFormatter msF = new ArrayMessageFormatter( 2, msgArgs2 );
      // A GenericError is logged, not rethrown, so generation goes on with the default version.
      Logger.error( msF.getMessage( model.getDataLocale() ), this );
      // we will assume version 9.02
    }
    // For example, a reported "9.02.01" starts with the prefix and takes this path, while "9.01"
    // or "9.03" falls to the else branch.
    if( version.startsWith( VERSION_NEW_MDXGENERATION_BEGAN ) )
    {
      StoredProcessHandler storedProcessHandler = null;
      try
      {
        // The handler is built for every selection on this path; only whether it has a stored
        // process decides if an instruction is added.
        storedProcessHandler = new StoredProcessHandler( model );

      }
      catch( GenerationException e )
      {
        String valueOfString = "";
        if( storedProcessHandler != null )
          valueOfString = storedProcessHandler.toString();
        Object msgArgs2[] =
        new Object[]
        {
        valueOfString,
        IQDataServicesResourceBundle.getStringResource( "MDXGenerationUtilMetaExcHier.txt" )
        };
        Logger.error( valueOfString, this );
        ArrayMessageFormatter msF = new ArrayMessageFormatter( 2, msgArgs2 );
        GenerationException ee = new GenerationException( msF, e );
        throw ee;
      }

      // Handle Stored process, note must add this as first instruction, we
      // have designated that in framework.
      if( storedProcessHandler.hasStoredProcess() )
      {
        // Added before the MDX instruction so the stored process is the block's first instruction.
        StoredProcessInstruction storedProcessInstruction = new StoredProcessInstruction( storedProcessHandler );
        block.addInstruction( storedProcessInstruction );
      }

      String prefilterComments = "";

      OLAPValues olapValues = null;
      MetadataInterface metaI = null;
      try
      {
        // The "GENERATION" tag here matches the one passed to buildCacheKey, so the metadata
        // interface and the cached filter state use the same key space.
        metaI = olapConnection.createMetadataInterface( model, "GENERATION" );

        // Check if able to get a full open connection with the server
        if( metaI == null )
        {
          Object msgArgs2[] = new Object[]
                              {
                              cubeName,
                              IQDataServicesResourceBundle.getStringResource( "OLAPStrategyNoMetadataI.txt" )
          };
          ArrayMessageFormatter msF = new ArrayMessageFormatter( 2, msgArgs2 );
          GenerationException ee = new GenerationException( msF );
          throw ee;
        }

        // olapValues stays null if this line is not reached; the finally block reads that as
        // failure to reach the server.
        olapValues = new OLAPValues( metaI, model.getResultItems(), model );

        // does it have any parent maps????
        // we need to check parent information maps.
        String cacheKey = MDXGenerationUtil.buildCacheKey( model, "GENERATION" );
        // Filter state is applied to the cube only when the connection reports one pending for
        // this key.
        if( olapConnection.isFilterToBeApplied( cacheKey ) )
        {
          // it could be inherited and or it could be the actual immediate
          // parent of the information map that the data selection is going
          // to access via the BusinessTableImpl entities in the data selection
          olapConnection.applyFilterStateOnCube( model,
                                                 cacheKey,
                                                 olapValues );
        }

        // A non-null prefilter means a parent map filter applies; its OLAPValues are still in use
        // after this method, which is why they are not released below.
        prefilter = olapConnection.getFullParentFilterObjectForBusinessModel( model.getBusinessModel(),
                                                                              cacheKey );
        if( prefilter != null )
        {
          // The clause is only checked for being non-empty; the generator is given a fixed notice
          // instead of the clause itself.
          prefilterComments = prefilter.getPreFilterClause();

          // Copy the prompt member level roots from the prefilter values.
          List prompts = prefilter.getPromptList();
          Iterator ipromp = prompts.iterator();
          OLAPValues olapValuPre = prefilter.getOLAPValues();
          while( ipromp.hasNext() )
          {
            String dataItemPrompt = ( String ) ipromp.next();
            // Each prompt's member-level root is read from the prefilter's values and copied under
            // the same prompt name, so the generated MDX resolves prompts the same way the parent
            // filter did.
            String rootDataItemPrompt = olapValuPre.getPromptMemberLevelRoot( dataItemPrompt );

            olapValues.setPromptMemberLevelRoot( dataItemPrompt,
                                                 rootDataItemPrompt );
          }
        }

        com.ralnoro.iquery.strategies.sas.oma.olapv2.MDXGeneration generatorMDX =
            new com.ralnoro.iquery.strategies.sas.oma.olapv2.MDXGeneration();
        generatorMDX.setLogicalServer( OLAPConnectionInfoUtil.getLogicalServer( dataCube ) );
        generatorMDX.setMetadataInterface( metaI );
        generatorMDX.setCubeName( cubeName );
        generatorMDX.setOLAPValues( olapValues );
        if( prefilterComments.length() > 0 )
          generatorMDX.setPrefilterString( "/*Information Map has a parent filter, to see filter values in log then apply DEBUG in Logger file for com.ralnoro.iquery.strategies.sas.oma.olapv2*/" );
        ExecutionInstructionInterface mdxInst;

        // The unique ID comes from the base strategy and is passed to the instruction the
        // generator builds.
        mdxInst = generatorMDX.generateInstructions( model, _generateUniqueID() );

        block.addInstruction( mdxInst );
      }
      catch( IQueryServicesException e )
      {
        // The cube name is appended to the logged message to show which cube failed; the rethrown
        // exception carries only the localized message.
        Logger.error( e.getLocalizedMessage() + cubeName, this );
        throw new GenerationException( e, e.getLocalizedMessage() );
      }
      finally
      {
        // only said it was successful if we have gotten an OLAPValues
        // object and did proper cleanup
        // later note that we cleanup only when prefilter == null
        if( olapValues == null )
        {
          // A throw from this finally block replaces any exception already leaving the try block,
          // so a failure before OLAPValues was built surfaces as the cannot-get-server message.
          String valueFormat[] = new String[1];
          valueFormat[0] = cubeName;
          MessageFormatter formatter = IQDataServicesResourceBundle.getMessageFormatter( "MDXGenerationCantGetServer.fmt.txt",
                                                                                         valueFormat );

          GenerationException e = new GenerationException( formatter );
          throw e;

        }

        // if we have a prefilter, then we cannot release.... 
        // if there is a chance that there will be an IQueryServicesException	
        if( prefilter == null )
        {
          // Values are released only when no prefilter was found, matching the note above.
          olapValues.release();
        }

        if( metaI != null )
        {
          // Runs on success and on an IQueryServicesException alike, once OLAPValues exists.
          BusinessQueryOLAPUtil.releaseMetadataInterface( metaI );
        }
      }
    }
    else
    {
      // This path sets no metadata interface, runs no stored process handling and looks up no
      // prefilter.
      MDXGeneration generator = new MDXGeneration();
      generator.setLogicalServer( OLAPConnectionInfoUtil.getLogicalServer( dataCube ) );
      generator.setCubeName( cubeName );
      // The OLAPValues here wrap a null metadata interface, so nothing from the server is read and
      // nothing is released afterwards.
      generator.setOLAPValues( new OLAPValues( null, model.getResultItems(), model ) );
      ExecutionInstructionInterface mdxInst;

      mdxInst = generator.generateInstructions( model, _generateUniqueID() );

      block.addInstruction( mdxInst );
    }

    // Sends the block's text to the debug output for this class before returning it.
    MDXGenerationUtil.applyDebugStatement( "Instruction block: " +
                                           block.toString(), this.getClass() );
    return block;
  }

  /**
   * Returns normally when access is granted or when no information map is found in the model's
   * parent chain; otherwise throws a GenerationException.
   */
  private void determineMapAccessible( DataSelection model ) throws GenerationException
  {
    // The data selection is itself searched as a business model, so a selection inside an
    // information map resolves to that map.
    InformationMapImpl map = getInformationMap( model );

    if( map == null )
    {
      return;
    }

    // Access is refused if the permission check fails or returns any conditions.
    SessionContextInterface sessionI = model.getSession();
    try
    {
      UserContextInterface userI = sessionI.getUserContext();
      // The permission call fills this list with any conditions attached to the grant.
      List permConds = new ArrayList();

      boolean canAccess = map.getOmrPermissionForUser( sessionI,
                                                       userI, permConds );
      // A grant that comes with conditions counts as a denial: true with one condition gives
      // canAccess false.
      if( canAccess && permConds.size() > 0 )
      {
        canAccess = false;
      }
      if( !canAccess )
      {
        String userName = userI.getName();
        BriefInformationMap _mBr = map.getBriefMap();
        String mapName = _mBr.getName();

        String[] logMsgArgs = null;
        try
        {
          // The map's absolute path is the third message argument; reading it can throw
          // ServiceException.
          logMsgArgs = new String[]
                       {
                       userName, mapName, _mBr.getPathUrl().getAbsolutePath()
          };
        }
        catch( ServiceException ex )
        {
          // When the path cannot be read, the exception's message takes its place and a warning is
          // logged, but the access denial below still happens.
          logMsgArgs = new String[]
                       {
                       userName, mapName, ex.getLocalizedMessage()
          };
          String logMsg = IQDataServicesResourceBundle.getMessageString( "InformationMapImpl.ErrorMissingReadFlag.fmt.txt",
                                                                         logMsgArgs );
          Logger.warn( logMsg, this, sessionI );
          Logger.warn( IQDataServicesResourceBundle.getStringResource( "OLAPStrategyServiceExceptionGettingMessage.txt" ),
                       this.getClass(), ex );
        }

        // The same formatted message is logged as an error and used for the thrown exception.
        String logMsg = IQDataServicesResourceBundle.getMessageString( "InformationMapImpl.ErrorMissingReadFlag.fmt.txt",
                                                                       logMsgArgs );
        Logger.error( logMsg, this, sessionI );
        throw new GenerationException( logMsg );
      }
    }
    catch( MetadataException e )
    {
      // MetadataException and RemoteException both become a GenerationException with the same
      // check-access message, keeping the original as cause.
      GenerationException e2 = new GenerationException( e, IQDataServicesResourceBundle.getStringResource( "OLAPStrategyRemoteExceptionCheckAccess.txt" ) );

      throw e2;
    }
    catch( RemoteException e )
    {
      GenerationException e2 = new GenerationException( e, IQDataServicesResourceBundle.getStringResource( "OLAPStrategyRemoteExceptionCheckAccess.txt" ) );
      throw e2;
    }
  }

  /*   (non-Javadoc)
   * @see com.ralnoro.iquery.dataretrieval.StrategyInterface#getResultSetStructure(com.ralnoro.iquery.metadata.business.BusinessQuery, com.ralnoro.iquery.dataretrieval.RetrievalPolicy)
   */
  public String getResultSetStructure( BusinessQuery businessQuery, RetrievalPolicy retrievalPolicy )
      throws IntelligentQueryException
  {
    //Always should be a multi dimensional result set from this query
    return "MultiDimensional";
  }
}
