package br.com.solvovia.puxxa;

/**
 * Implemented by the Context given to SubscribeTask, to learn the subscribe result.
 */
public interface PuxxaCallback {
	
	/** 
	 * Acção a ser executada em caso de sucesso da Subscribe com o serviço de Push.
	 */
	public void didSubscribe();
	
	/** 
	 * Acção a ser executada em caso de falha da Subscribe com o serviço de Push.
	 */
	public void didNotSubscribe();
}
