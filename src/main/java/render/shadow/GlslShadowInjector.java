package render.shadow;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.Matrix;

import java.util.HashMap;
import java.util.Map;

public class GlslShadowInjector
{
	//shader cache with one map for the basic shader and one for each shadow shader type
	//(internally limited to 4 modes!)
	public static Map<Integer, GLSLShader>[] modifiedShaderCache = new HashMap[4];
	
	//shader injection source code
	public static String vertexPreSource = GLSLShader.getInstance().loadTextResource("/shadowVertexPre.src");
	public static String vertexPostSource = GLSLShader.getInstance().loadTextResource("/shadowVertexPost.src");
	public static String fragmentPreSource = GLSLShader.getInstance().loadTextResource("/shadowFragmentPre.src");
	public static String fragmentPostSource = GLSLShader.getInstance().loadTextResource("/shadowFragmentPost.src");
	public static String fragmentPostTex0Source = GLSLShader.getInstance().loadTextResource("/shadowFragmentPostTex0.src");
	public static String fragmentPreEFSource = GLSLShader.getInstance().loadTextResource("/shadowFragmentPreEF.src");
	public static String fragmentPostEFSource = GLSLShader.getInstance().loadTextResource("/shadowFragmentPostEF.src");
	public static String fragmentPostTex0EFSource = GLSLShader.getInstance().loadTextResource("/shadowFragmentPostTex0EF.src");
	public static String fragmentPrePCFSource = GLSLShader.getInstance().loadTextResource("/shadowFragmentPrePCF.src");
	public static String fragmentPostPCFSource = GLSLShader.getInstance().loadTextResource("/shadowFragmentPostPCF.src");
	public static String fragmentPostTex0PCFSource = GLSLShader.getInstance().loadTextResource("/shadowFragmentPostTex0PCF.src");
	public static String fragmentPrePCFEFSource = GLSLShader.getInstance().loadTextResource("/shadowFragmentPrePCFEF.src");
	public static String fragmentPostPCFEFSource = GLSLShader.getInstance().loadTextResource("/shadowFragmentPostPCFEF.src");
	public static String fragmentPostTex0PCFEFSource = GLSLShader.getInstance().loadTextResource("/shadowFragmentPostTex0PCFEF.src");
	
	//simple cache that stores the result from the last method call
	public static int lastShaderId = -999;
	public static int lastShadowMode = -1;
	public static GLSLShader lastModifiedShader = null;
	
	/**
	 * Selects both the cache map and the injected variant: 1 excessive fading, 2 PCF, 3 PCF with
	 * fading, 0 the plain sources. It must stay within 0..3 because it indexes
	 * modifiedShaderCache.
	 */
	public static int shadowMode;
	
	/**
	 * Returns a shader that emulates shadows. The given shader must be a base shader.
	 * Already modified variants of this shaders will also be accepted as unmodifiable and returned as is.
	 * 
	 * @param shader Base shader
	 * @return modified shader (or the same as given as param)
	 */
	public static GLSLShader getShadowShader(GLSLShader shader)
	{
		GLSLShader modifiedShader = shader;
		
		// One map per mode, created on first use, so a base shader gets a separate modified
		// variant for each mode.
		Map<Integer, GLSLShader> shaderCache = modifiedShaderCache[shadowMode];
		if (shaderCache == null)
		{		
			shaderCache = new HashMap<Integer, GLSLShader>();
			modifiedShaderCache[shadowMode] = shaderCache;
		}
		
		//can't modify depth shaders
		if (shader.isDepthShader)
		{
			// Depth shaders return before any caching and are never recorded as the last result.
			shader.injected = true;
			return shader;
		}
		
		//id caching
		int shaderId = shader.id;
		// Single-entry shortcut checked before the per-mode map; it matches on the id and the mode.
		if (shaderId == lastShaderId && shadowMode == lastShadowMode && lastModifiedShader != null)
		{
			ShaderLog.cacheHit();
			return lastModifiedShader;
		}		
		
		// Ids from -2000 to 1999 reuse a boxed Integer from IntegerCache.
		Integer shaderIdKey = IntegerCache.valueOf(shaderId);
		GLSLShader cachedShader = shaderCache.get(shaderIdKey);		
		if (cachedShader == null)
		{
			ShaderLog.log("No modified shader found, trying to create one...", 2);			
			
			// In this branch and in every failure below, modifiedShader stays the given shader.
			// That shader is then cached under its own id and returned unchanged on later calls.
			if (shader.injected)
			{
				//shader was already modified by this injector
				ShaderLog.log("This shader has already been modified by the GLSLShadowInjector!", 2);
			}
			else if (shader.isDepthShader)
			{
				//depth map shader -> also can't be modified
				shader.injected = true;
				ShaderLog.log("This shader is marked as a depth shader. It won't be modified!", 2);
			}
			else
			{
				String vertexSource = shader.vertexSource;
				String fragmentSource = shader.fragmentSource;
				
				// Sources that mention GL_FRAGMENT_PRECISION_HIGH keep their precision lines; in
				// all others every "precision mediump" becomes "precision highp".
				if (fragmentSource.indexOf("GL_FRAGMENT_PRECISION_HIGH") == -1)
				{
					//damn praecision
					fragmentSource = fragmentSource.replace("precision mediump", "precision highp");
				}
				if (vertexSource.indexOf("GL_FRAGMENT_PRECISION_HIGH") == -1)
				{
					//damn praecision
					vertexSource = vertexSource.replace("precision mediump", "precision highp");
				}
							
				// The "//hint:ignore" prefix is also written onto every injected result below, so
				// a modified shader passed in again is left as is. A shader that already declares
				// shadowModelViewMatrix is treated the same way.
				if (vertexSource.startsWith("//hint:ignore")
					|| vertexSource.startsWith("//hint: ignore")
					|| vertexSource.contains("shadowModelViewMatrix"))
				{
					ShaderLog.log("Shader is flagged as not to modify, returning unmodifed instance!", 2);
				}
				else
				{
					//vertex shader modification
					int mainPositionVertex = vertexSource.indexOf("void main");
					if (mainPositionVertex == -1)
					{
						//inject failed
						ShaderLog.log("Unable to inject shadow code into vertex shader, 'void main' not found!", 1);
					}
					else
					{							
						//vertex shader code injecting
						String preMainSource = vertexSource.substring(0, mainPositionVertex);
						// The pre source lands just before the first "void main", at global scope.
						preMainSource += vertexPreSource;
							
						String preMainVertex = preMainSource + vertexSource.substring(mainPositionVertex);
							
						// Searched again in the joined text because the inserted pre source
						// shifted all offsets; the first '{' after "void main" opens the body.
						int mainBodyStart = preMainVertex.indexOf('{', preMainVertex.indexOf("void main"));
						if (mainBodyStart == -1)
						{							
							//inject failed
							ShaderLog.log("Unable to inject shadow code into vertex shader, start of main body not found!", 1);
						}
						else
						{												
							// The post source goes right after the opening brace, so it runs
							// before the original main body.
							String postMainSource = preMainVertex.substring(0, mainBodyStart+1);
							postMainSource += vertexPostSource;
							
							//vertex shader remove block stripping
							postMainSource += preMainVertex.substring(mainBodyStart+1);
							// Stripping runs after injection, so only the first remove block of
							// the combined source is cut.
							postMainSource = stripRemoveBlock(postMainSource);
							
							String mainModifiedVertex = postMainSource;
							
								
							//fragment shader modification
							int mainPositionFragment = fragmentSource.indexOf("void main");
							if (mainPositionFragment == -1)
							{
								//inject failed
								ShaderLog.log("Unable to inject shadow code into fragment shader, 'void main' not found!", 1);
							}
							else
							{
							
								//rename possibly conflicting variables (only from main on)
								String preMainSourceFragment = fragmentSource.substring(0, mainPositionFragment);
								// Only text from "void main" on is renamed; declarations above it
								// keep their names. The rename also decides isTex0Shader further
								// down.
								preMainSourceFragment += fragmentSource.substring(mainPositionFragment).replace("textureCount", "_textureCountShadow")
														.replace("vertexColor", "_vertexColorShadow");							
		
								
								//fragment shader code injecting
								String preMainFragment = preMainSourceFragment.substring(0, mainPositionFragment); 
								
								String fsConstantsString = fragmentPreSource;
								
								//handle excessive fading (EF)
								if (shadowMode == 1)
								{
									fsConstantsString = fragmentPreEFSource;
								}
								else if (shadowMode == 2)
								{
									//app shadow variant (PCF)
									fsConstantsString = fragmentPrePCFSource;
								}
								else if (shadowMode == 3)
								{
									//app shadow variant (PCF)
									fsConstantsString = fragmentPrePCFEFSource;
								}								
								
								fragmentSource = preMainFragment + fsConstantsString + preMainSourceFragment.substring(mainPositionFragment);
											
								int mainBodyStartFragment = fragmentSource.indexOf('{', fragmentSource.indexOf("void main"));
								if (mainBodyStartFragment == -1)
								{
									//inject failed
									ShaderLog.log("Unable to inject shadow code into fragment shader, start of main body not found!", 1);
								}
								else
								{												
									String postMainSourceFragment = fragmentSource.substring(0, mainBodyStartFragment+1);
									
									// True when main never referred to textureCount, which selects
									// the Tex0 variant of the post source.
									boolean isTex0Shader = fragmentSource.indexOf("_textureCountShadow") == -1;
									
									String fsMainString = fragmentPostSource;
									
									//handle excessive fading (EF)
									if (shadowMode == 1)
									{
										fsMainString = fragmentPostEFSource;
										if (isTex0Shader)
										{
											fsMainString = fragmentPostTex0EFSource;
										}
									}
									//handle texture0 check
									else if (shadowMode == 2)
									{
										//app shadow variant (PCF)
										fsMainString = fragmentPostPCFSource;
										if (isTex0Shader)
										{
											fsMainString = fragmentPostTex0PCFSource;
										}										
									}									
									else if (shadowMode == 3)
									{
										//app shadow variant (PCF)
										fsMainString = fragmentPostPCFEFSource;
										if (isTex0Shader)
										{
											fsMainString = fragmentPostTex0PCFEFSource;
										}										
									}
									else if (isTex0Shader)
									{
										//shader doesn't use any textures
										fsMainString = fragmentPostTex0Source;
									}
									
									postMainSourceFragment += fsMainString;
									
									//fragment shader remove block stripping
									postMainSourceFragment += fragmentSource.substring(mainBodyStartFragment+1);
									postMainSourceFragment = stripRemoveBlock(postMainSourceFragment);
									
									//vertex shader is prefixed with hint:ignore to prevent re-modifications
									String openGlHeader = "//hint:ignore\n";
									modifiedShader = new GLSLShader(openGlHeader + mainModifiedVertex, postMainSourceFragment);
									
									/**
									 * The new uniforms are set to "0" by default. The caller must make sure
									 * that those uniforms will be set!
									 */
									//add new uniforms
									modifiedShader.setUniform("shadowNearPlane", 0f);	 
									modifiedShader.setUniform("shadowFarPlane", 0f);	 
									modifiedShader.setUniform("shadowModelViewMatrix", new Matrix());
									modifiedShader.setUniform("shadowProjectionMatrix", new Matrix());
									modifiedShader.setUniform("shadowAmbientColor", new float[4]);
									
									//shader interface overrides direct ... so lookup there first
									GLSLShader.ShaderUniform doDisableLightUniform = modifiedShader.uniformOverrides.get("shadowDisableLights");
									
									// A location can only be looked up on a loaded shader; -1
									// means the program has no such uniform.
									if (doDisableLightUniform == null && modifiedShader.loaded)
									{
										//look up the uniform location in the loaded shader
										int doDisableLightLocation = modifiedShader.getUniformLocation("shadowDisableLights");
										
										//reuse the shader's shared uniform instance
										if (doDisableLightLocation != -1)
										{
											doDisableLightUniform = modifiedShader.sharedUniform;
											doDisableLightUniform.type = 0;
											doDisableLightUniform.location = doDisableLightLocation;
										}
									}
									
									if (doDisableLightUniform == null)
									{
										//create the uniform and register it
										doDisableLightUniform = new GLSLShader.ShaderUniform(0, "shadowDisableLights");
										modifiedShader.uniformsDirty = true;
										modifiedShader.uniformOverrides.put("shadowDisableLights", doDisableLightUniform);
									}
									
									//re-set uniform again, in case it already existed
									doDisableLightUniform.value = 1;
									doDisableLightUniform.applied = false;
									
									if (modifiedShader.loaded)
									{
										//force re-injection directly if the shader is already loaded (onto GPU)
										modifiedShader.applyUniform(doDisableLightUniform);
									}
									
									if (shadowMode == 1 || shadowMode == 3)
									{
										// The name is used exactly as written and has to match the
										// one in the injected source.
										modifiedShader.setUniform("shadowEgdeRange", 0.1f);
									}
									
									if (shadowMode == 2 || shadowMode == 3)
									{
										// PCF defaults are filter size 1 and map size 512; modes 0
										// and 1 never set these uniforms.
										modifiedShader.setUniform("shadowFilterSize", 1f);
										modifiedShader.setUniform("shadowMapSize", 512f);
									}
									
									//this shader was already modified
									modifiedShader.injected = true;
								}
							}
						}
					}
				}
			}
			
			// Compiled only when a new instance was built; the given shader is never recompiled
			// here.
			if (modifiedShader != shader)
			{
				//compile shader
				modifiedShader.compile();
				ShaderLog.log("Modified shader created for mode " + shadowMode + ", id is: " + modifiedShader.id + "/" + shader.id, 2);
			}
			
			// Failed injections are cached too, so the same id is not retried for this mode.
			shaderCache.put(shaderIdKey, modifiedShader);
			cachedShader = modifiedShader;
		}
		else
		{
			//shader was retrieved from the cache
			ShaderLog.cacheHit();
		}
		
		// Both cache hits and new results refresh the single-entry shortcut.
		lastShaderId = shaderId;
		lastShadowMode = shadowMode;
		lastModifiedShader = cachedShader;
		
		return cachedShader;
	}
	
	/**
	 * Removes the source code between the hint:remove-start and hint:remove-end tags.
	 * @param originalSource
	 * @return
	 */
	public static String stripRemoveBlock(String originalSource) 
	{
		// Only the first start marker and the first end marker count. The start marker is cut with
		// the block, but the end marker text stays. For example, "a//hint:remove-start
		// b//hint:remove-end c" becomes "a//hint:remove-end c". An end marker before the start
		// leaves the source unchanged.
		int removeBlockStartIndex = originalSource.indexOf("//hint:remove-start");
		int removeBlockEndIndex = originalSource.indexOf("//hint:remove-end");
		
		if (removeBlockStartIndex != -1 && removeBlockEndIndex != -1 )
		{
			if (removeBlockStartIndex < removeBlockEndIndex)
			{
				String splittedSource = originalSource.substring(0, removeBlockStartIndex);
				splittedSource += originalSource.substring(removeBlockEndIndex);
				
				return splittedSource;
			}
		}		

		return originalSource;
	}
}
