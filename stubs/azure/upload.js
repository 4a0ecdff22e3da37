// Puts the app's update into Azure Blob Storage's emulator: the container "updates" holds a newer
// version (its description update.json and an APK-sized file), "current" the installed one.
// Prints the URL of "updates".
const { BlobServiceClient } = require('@azure/storage-blob');
const crypto = require('crypto');

async function main() {
  const service = BlobServiceClient.fromConnectionString('UseDevelopmentStorage=true');
  const apk = crypto.randomBytes(3 * 1024 * 1024);
  for (const [name, versionCode] of [['updates', 2], ['current', 1]]) {
    const container = service.getContainerClient(name);
    await container.createIfNotExists({ access: 'blob' });
    const fileName = `exemlefile-${versionCode}.apk`;
    const blob = container.getBlockBlobClient(fileName);
    await blob.uploadData(apk);
    const info = {
      versionCode, versionName: `1.${versionCode - 1}`, fileName, downloadUrl: blob.url,
      fileSize: apk.length, lastModified: new Date().toUTCString(),
    };
    await container.getBlockBlobClient('update.json').uploadData(Buffer.from(JSON.stringify(info)));
  }
  console.log(service.getContainerClient('updates').url);
}

main().catch((e) => { console.error(e); process.exit(1); });
